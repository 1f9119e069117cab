/*
 * Front class for the Chain service, which takes a primitive int argument. It wraps a ChainRI
 * proxy for TCP or DMN linkage and a ChainLocal for LIB linkage, and forwards calcPI and calcPI_rr
 * to it. The static accept serves the remote end: it creates Chain instances on constructor
 * requests and runs calcPI on registered instances, answering to the caller's rPointer. proc()
 * chooses the process, preferring one set through use(). Failing that, it resolves one from
 * CTL_LOC and the locator, or from the first entry of locs.txt.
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
import CTL.rResult;

import Impl.Chain;

import ObreLio.ClassInfo;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class ChainCI extends RI {
  public String getBase() { return "Impl.Chain"; }
  // Process where this object is bound to
  private static CTL.Process proc2 = null;
  
  // Pointer to the implementation
  private ChainCI self = null;
  
  /**
   * Create a new Object implementing the ChainCI-interface.
   */
  public ChainCI() {
    this( proc() );
  }

  /**
   * The implementation type follows the process's linkage. Subclass proxies use the Object
   * constructor, so constructing one never comes back through here.
   */
  public ChainCI( CTL.Process proc ) {
    // check what we need to create as object
    switch ( proc.loc().linkage() ) {
      case Location.TCP:
        self = new ChainRI( proc );
        break;
      case Location.LIB:
        self = new ChainLocal(); // Instantiate to Java Objects
        break;
      case Location.DMN:
        self = new ChainRI( proc );
        break;
      // Nothing is assigned on an unknown linkage: self stays null, and peerID() returns home.
      default: // Houston, we have a problem!
        System.out.println(
          "Critical error, no matching linkage for " +
          Location.linkage2str( proc.loc().linkage() ) + "." );
    }
  }

  /**
   * Skips both process lookup and wrapping, leaving self null for subclasses that are the
   * implementation themselves.
   */
  public ChainCI( Object nope ) {
    // This constructor is only here to be used in derived classes
  }
  
  public double calcPI( int arg0 ) {
    return self.calcPI( arg0 );
  }

  public rResult calcPI_rr( int arg0 ) {
    return self.calcPI_rr( arg0 );
  }


  /**
   * Accept a request on the other end of the other side for this object
   */
  public static void accept( OIStream in, Header ohead, long objID, FID fid, int id, Env env ) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, CTLException {

    java.lang.Class args2[] = null;
    Constructor ctor;
    Header head = null;
    long ID = 0;
    int tag = 0;
    IStream2 args = null;
    rPointer rp = null;
    OOStream out = null;

    env.comm[ 0 ].pid().host();
    env.comm[ 0 ].pid().port();

    Env.log.msg( Logger.DBG2, ohead + " " + objID );

    // Object ID 0 means the request targets the class. The trailing character of the function name
    // distinguishes constructors ('C') from static methods ('S').
    if ( objID == 0 ) {
      // For example, a name ending in "0C" yields kind 'C'; with fid.ID() 0 the constructor branch
      // runs.
      final char kind = fid.name().charAt( fid.name().length() - 1 );

      Env.log.msg( Logger.DBG2, ( new Integer( kind ) ).toString() );
      Env.log.msg( Logger.DBG2, fid.toString() );

      switch( kind ) {
          case 'C':
            switch ( fid.ID() ) {
              case 0:
                Object foo0[] = null;
                // The reply pointer is read before the tag, the order in which the request carries
                // them.
                rp = in.serialRead( rPointer.class );
                Env.log.msg( Logger.DBG, "" + rp );
                tag = in.readInt();

                args2 = null;
                // With a null type array, getDeclaredConstructor returns Chain's no-argument
                // constructor. The registered instance's ID is what clients later send as objID.
                ctor = Chain.class.getDeclaredConstructor( args2 );
                ID = Env.map.createObj( ctor, foo0 );

                args = new IStream2();
                args.write( new rPointer( ID, env.grp.myInfo() ) );
                head = new Header( 0, tag, env.grp.myInfo() );
                // The answer, an rPointer to the new Chain, goes to the rResult the caller named
                // in rp.
                Remote.answer( env.comm[ id ], head, rp.objID(), new Except(), args );
                break;
              default:
            }
          break;
          case 'S':
            switch ( fid.ID() ) {
              default:
            }
          break;
        default:
      }
    } else {
      Env.log.msg( Logger.DBG2, fid.toString() );
      // For an instance, FID 0 reads an int and only logs it without answering, while FID 1
      // invokes calcPI.
      switch ( fid.ID() ) {
        case 0:
          final int arg0 = in.readInt();
          Env.log.msg( Logger.ERR, "STUB: RI.putRefCount() (Value: " + arg0 + ")" );
          break;
        case 1:
          final int calcArg = in.readInt();
          rp = in.serialRead( rPointer.class );
          tag = in.readInt();
          // The instance is looked up by the int-cast object ID under which createObj stored it.
          Chain foo0 = (Chain)Env.map.getObj( (int)objID );

          final double res0 = foo0.calcPI( calcArg );

          Env.log.msg( Logger.DBG,
            "Method " + "calcPI" + " was called with arguments " +
            "arg0 = " + calcArg + "," + " and result " + res0 + "." );

          args = new IStream2();
          // The reply carries two values, the argument first and the double result second. The
          // receiving rResult therefore needs two slots, with the result in the last one.
          args.write( calcArg );
          args.write( Double.valueOf( res0 ) );
          head = new Header( 0, tag, env.grp.myInfo() );

          Remote.answer( env.comm[ id ], head, rp.objID(), new Except(), args );
          break;
        default:
      }
    }

    Env.log.msg( Logger.DBG2, "Message Tag: " + tag );
  }
  
  // Process to use: the one set via use(), else one from CTL_LOC
  // (refined by the locator) or the first entry of locs.txt
  protected static CTL.Process proc() {
    // A process registered via use() takes precedence over every other source.
    if ( proc2 != null ) return proc2;
    
    if ( proc == null ) {
      final String CTL_LOC = System.getenv( "CTL_LOC" );
      
      if ( CTL_LOC != null ) {
        Location loc = null;
        try {
          // An unparsable CTL_LOC terminates the program with exit code 2.
          loc = new Location( CTL_LOC );
        } catch ( RuntimeException e ) {
          System.out.println( "CTL_LOC = '" + CTL_LOC + "' is not a " +
            "valid location." );
          System.exit( 2 );
        }
        
        // The local proc hides the static field inside this block. The locator is queried through
        // it, and a location it returns replaces this process.
        CTL.Process proc = new CTL.Process( loc );
        
        // Ask the Locator for an even better location
        CTL_Locator.use( proc );
        final CTL_Locator obj = new CTL_Locator();
        final ClassInfo cinfo = new ClassInfo( ChainCI.class );
        loc = obj.get( cinfo.fqcncs(), new AnyObj( 0 ) );
        if ( loc != null ) {
          proc = new CTL.Process( loc );
        }
        // If the locator found nothing, the static field is set to null and the check below exits
        // with code 4.
        ChainCI.proc = loc != null ? proc : null;
      } else { // read locations from file
        // The fallback is the first location listed in locs.txt.
        final LinkedList<Location> locs = Location.parseFile( "locs.txt" );
        proc = new CTL.Process( locs.get( 0 ) );
      }
      
      if ( proc == null ) {
        System.out.println( "No matching resource found." );
        System.exit( 4 );
      }
    }
    
    return proc;
  }

  /**
   * Delegates to the wrapped implementation when there is one; proxy subclasses, where self is
   * null, report home.
   */
  public PeerID peerID() {
    if ( self != null ) {
      return self.peerID();
    }
    return home;
  }
  
  /**
   * Use the object given as "prc" for the following remote procedure calls.
   * @param prc Process object to use.
   */
  public static void use( CTL.Process prc ) {
    // A process that is not alive is rejected; an accepted one overrides all lookup in proc().
    if ( ! prc.isAlive() ) {
      throw new RuntimeException( "Process " + prc + " not running." );
    }

    proc2 = prc;
  }

  /**
   * Uses the same priority as proc(): the use() process first, then the resolved one, otherwise
   * null.
   */
  public String toString() {
    if ( proc2 != null ) return proc2.toString();
    if ( proc != null ) return proc.toString();
    return null;
  }
}
