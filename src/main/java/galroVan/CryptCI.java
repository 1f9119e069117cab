/*
 * Front end for a Crypt component, plus the receiving side of its remote calls. A constructor
 * picks an implementation from the process linkage and stores it in self, and the four operations
 * forward to self. Without an explicit process, proc() finds one and caches it: first the one
 * given to use(), else a locator lookup via CTL_LOC, else the first entry of locs.txt. accept
 * decodes incoming messages. Object ID 0 builds a new Crypt and answers with a pointer to it.
 * Other IDs call createKey, encrypt, decrypt or breakCipher on the mapped object.
 */
package galroVan;

import CTL.CCompat.AnyObj;
import CTL.Env;
import CTL.Logger;
import CTL.RI;
import CTL.Remote;
import CTL.Streams.IStream2;
import CTL.Streams.OIStream;
import CTL.Streams.OOStream;
import CTL.Types.CTLException;
import CTL.Types.Except;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.Location;
import CTL.Types.PeerID;
import CTL.Types.rPointer;

import Components.Crypt;

import ObreLio.ClassInfo;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class CryptCI extends RI {
  @Override
  public String getBase() { return "Components.Crypt"; }

  /**
   * Process set by use(). When set, proc() and toString() prefer it over the proc field.
   */
  private static CTL.Process proc2 = null;

  /**
   * Delegate that performs the operations. It stays null on a CryptRI and when the linkage matched
   * no case.
   */
  private CryptCI self;
  
  /**
   * Goes through proc(), which may end the JVM with exit code 2 or 4 if no process can be found.
   */
  public CryptCI(String folder){
      this(proc(), folder);
  }

  public CryptCI(CTL.Process proc, String folder) {
    super();
    self = null;
    
    // TCP and DMN linkages both get the remote proxy CryptRI, and LIB gets CryptLocal. Any other
    // linkage only prints a message and leaves self null.
    switch(proc.loc().linkage())
		    {
			    case Location.TCP:
				    self = new CryptRI(proc, folder);
				    break;
			    case Location.LIB:
				    self = new CryptLocal(folder);
				    break;
			    case Location.DMN:
				    self = new CryptRI(proc, folder);
				    break;
			    default:
				    System.out.println("Critical error, no matching linkage for " + Location.linkage2str(proc.loc().linkage()) + ".");
				    break;
		    }
  }

   /**
    * Builds no delegate. CryptRI calls this constructor so that making the proxy does not re-enter
    * the linkage switch and build another CryptRI.
    */
   public CryptCI(Object obj) { super(); }
   
  
  
  public void createKey(String key) {
		self.createKey(key);
	}

  public void encrypt(String inputFilename, String outputFilename, String keyName) {
		self.encrypt(inputFilename, outputFilename, keyName);
	}

  public void decrypt(String inputFilename, String outputFilename, String keyName) {
		self.decrypt(inputFilename, outputFilename, keyName);
	}

  public void breakCipher(String inputFilename, String outputFilename, String keyName, int keysPerMinute) {
		self.breakCipher(inputFilename, outputFilename, keyName, keysPerMinute);
	}

  public static void accept(OIStream in, 
                            Header ohead, 
                            long objID, 
                            FID fid, 
                            int id,
                            Env env) throws IOException,
                                            ClassNotFoundException, 
                                            InstantiationException, 
                                            IllegalAccessException, 
                                            NoSuchMethodException,
                                            InvocationTargetException, 
                                            CTLException
  {
    /* Parameter declarations */
  	Class[] ___ctor_argTypes = null;
  	Header ___head = null;
  	int tag = 0;
  	IStream2 ___args = null;
  	rPointer rp = null;
  	OOStream ___out = null;
  	env.comm[0].pid().host();
  	env.comm[0].pid().port();
  	
    Env.log.msg(Logger.DBG2, ohead + " " + objID);
    // Object ID 0 is reserved for constructor requests. Any other ID is looked up in env.map as an
    // existing Crypt.
    if ( objID == 0 ) {
      /**** Constructor of Object ****/
      long ___ID = 0;
    
      // The last character of the FID name picks constructor ('C') or 'S' requests. CryptRI sends
      // "galroVan::CryptRI:0C", giving 'C' with ID 0. An empty name would make charAt(-1) throw.
      char ___lch = fid.name().charAt(fid.name().length()-1);
      Env.log.msg(Logger.DBG2, new Integer(___lch).toString());
      Env.log.msg(Logger.DBG2, fid.toString());
      switch(___lch) {
        case 'C':
	  switch ( fid.ID() ) {
	    case 0:
	      Object[] ___ctor_args = new Object[1];
	      // Reads in the order the caller wrote: the folder String, then the caller's rPointer,
	      // then the int tag reused in the answer header.
	      ___ctor_args[0] = in.readString();
	      
		      
        rp = in.serialRead(rPointer.class);
        Env.log.msg(Logger.DBG, "" + rp);
        tag = in.readInt();
		      

	      ___ctor_argTypes = new Class[1];
	      ___ctor_argTypes[0] = ObreLio.Refl.getClass("String");
				
	      // Finds the Crypt(String) constructor by reflection; env.map creates and registers the
	      // instance and returns its ID.
	      Constructor ___ctor = Components.Crypt.class.getDeclaredConstructor(___ctor_argTypes);
	      ___ID = env.map.createObj(___ctor, ___ctor_args);
        
        /**** Send back objID ****/	
        ___args = new IStream2();
        // The answer carries an rPointer to the new object with this group's info. It is addressed
        // to rp.objID(), the caller's result object, from which CryptRI takes its object and peer
        // ID.
        ___args.write(new rPointer(___ID, env.grp.myInfo()));
      
        ___head = new Header(0, tag, env.grp.myInfo());
      
        Remote.answer(env.comm[id], ___head, rp.objID(), new Except(), ___args);
	      break;
        
	      default: 
		      break;
	  }
          break;

        // No 'S' request IDs are defined, so these messages do nothing.
        case 'S':
	  switch ( fid.ID() ) {
	      default: 
		      break;
	  }
          break;
          
        default:
          break;
      }
      
    } else { /* Regular Method Invocations */

      Env.log.msg(Logger.DBG2, fid.toString());

      switch( fid.ID() ) {
        
	      // ID 0 only reads and logs the value, and the rest of the message is left unread.
	      case 0: { // RI.putRefCount()
int ___value = in.readInt();

                        Env.log.msg(Logger.ERR, "STUB: RI.putRefCount() (Value: " + ___value  + ")");
          break;
	      }
	      // IDs 1 to 4 match the FIDs CryptRI sends. Each reads its arguments in write order, then
	      // the rPointer and tag, and calls the mapped Crypt. No answer is sent for these IDs.
	      case 1: {
		      
        String ___key = in.readString();
        rp = in.serialRead(rPointer.class);
        tag = in.readInt();
		      
	      // The (int) cast means the object ID must fit in an int for the map lookup.
	      Crypt ___o = (Crypt)env.map.getObj((int)objID);
    	  
	      ___o.createKey(___key); 
          
	      Env.log.msg(Logger.DBG, "Method createKey was called with arguments " + 
	        "arg0 = " +  ___key + "," + ".");
	      break;
	      }
	      case 2: {
		      
        String inputFilename = in.readString();
        String outputFilename = in.readString();
        String keyName = in.readString();
        rp = in.serialRead(rPointer.class);
        tag = in.readInt();
		      
	      Crypt ___o = (Crypt)env.map.getObj((int)objID);
    	  
	      ___o.encrypt(inputFilename, outputFilename, keyName); 
          
	      Env.log.msg(Logger.DBG, "Method encrypt was called with arguments " + 
	        "arg0 = " +  inputFilename + "," + 
	        " arg1 = " +  outputFilename + "," + 
	        " arg2 = " +  keyName + "," + ".");
	      break;
	      }
	      case 3: {
		      
        String inputFilename = in.readString();
        String outputFilename = in.readString();
        String keyName = in.readString();
        rp = in.serialRead(rPointer.class);
        tag = in.readInt();
		      
	      Crypt ___o = (Crypt)env.map.getObj((int)objID);
    	  
	      ___o.decrypt(inputFilename, outputFilename, keyName); 
          
	      Env.log.msg(Logger.DBG, "Method decrypt was called with arguments " + 
	        "arg0 = " +  inputFilename + "," + 
	        " arg1 = " +  outputFilename + "," + 
	        " arg2 = " +  keyName + "," + ".");
	      break;
	      }
	      case 4: {
		      
        String inputFilename = in.readString();
        String outputFilename = in.readString();
        String keyName = in.readString();
        // keysPerMinute follows the three strings, matching the write order in
        // CryptRI.breakCipher.
        int keysPerMinute = in.readInt();
        rp = in.serialRead(rPointer.class);
        tag = in.readInt();
		      
	      Crypt ___o = (Crypt)env.map.getObj((int)objID);
    	  
	      ___o.breakCipher(inputFilename, outputFilename, keyName, keysPerMinute); 
          
	      Env.log.msg(Logger.DBG, "Method breakCipher was called with arguments " + 
	        "arg0 = " +  inputFilename + "," + 
	        " arg1 = " +  outputFilename + "," + 
	        " arg2 = " +  keyName + "," + 
	        " arg3 = " +  keysPerMinute + "," + ".");
	      break;
	      }
	      
        default:
          break;
      }
    }

    Env.log.msg(Logger.DBG2, "Message Tag: " + tag);
  }
  
  /**
   * Resolves the process once. A process set by use() wins; otherwise a proc already found is
   * reused.
   */
  protected static CTL.Process proc() 
  {
	  if(proc2 != null) 
	  {
		  return proc2;
	  } 
	  
	  if(proc == null) {
      String CTL_LOC = System.getenv("CTL_LOC");

      if (CTL_LOC != null) {
        /* environment is defined, create process using it */

          /* get Location of the matching implementation using locator */
          Location loc = null;

          try {
            // An unparseable CTL_LOC ends the JVM with exit code 2.
            loc = new Location(CTL_LOC);
          } catch (RuntimeException e) {
            System.out.println("CTL_LOC = '" + CTL_LOC 
                               + "' is not a valid location.");
            System.exit(2);
          }

          proc = new CTL.Process(loc);

          // The locator is reached through the CTL_LOC process, then asked for a location serving
          // this class's name. That answer replaces proc, and null means nothing matched.
          CTL_Locator.use(proc);

          CTL_Locator obj = new CTL_Locator();

          ClassInfo cinfo = new ClassInfo(CryptCI.class);
          loc = obj.get(cinfo.fqcncs(), new AnyObj(0));
          
          if (loc != null) {
            proc = new CTL.Process(loc);
          } else proc = null;
            
      } else {
	      // Without CTL_LOC, the first location in locs.txt is used. An empty list makes get(0)
	      // throw IndexOutOfBoundsException.
	      LinkedList<Location> locs =
	        Location.parseFile("locs.txt");
	      proc = new CTL.Process(locs.get(0));
      }
      
      // Exit code 4 when the locator found nothing.
      if (proc == null) {
        System.out.println("No matching resource found.");
        System.exit(4);
      }
    }
	    return proc; 
	
  } 
  
  /**
   * A delegating front end reports the delegate's peer. A CryptRI, whose self is null, reports
   * home.
   */
  @Override
  public PeerID peerID() { 
    if ( self != null )
      return self.peerID();
    
    return home;
  }

  /**
   * Throws if the process is not running, so proc2 is only set to a process that was alive at this
   * point.
   */
  public static void use(CTL.Process prc)
  {
    if(!prc.isAlive()) 
    {
        throw new RuntimeException("Process " + prc + " not running.");
    }

    proc2 = prc;
  }
  
  /**
   * Names the process proc() would prefer, or returns null when neither field is set.
   */
  @Override
  public String toString() {
	if(proc2 != null) {
		return proc2.toString();
	} else if(proc != null) {
		return proc.toString();
	} else {
		return null;
	}
  }
}
