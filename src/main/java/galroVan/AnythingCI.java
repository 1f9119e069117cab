/*
 * Client-facing handle for the remote or local Anything implementation, plus the receiving
 * dispatcher for its calls. The process constructor picks a delegate by the process's linkage (a
 * remote AnythingRI for TCP or DMN, AnythingLocal for LIB) and foo0/foo1 forward to it. proc()
 * resolves the process to use: one set by use(), else a location from the CTL_LOC variable looked
 * up through CTL_Locator, else the first entry of locs.txt. The static accept decodes constructor
 * and method requests and runs them on an Impl.Anything instance held in Env.map.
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

import Impl.Anything;

import ObreLio.ClassInfo;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

/**
*
* @ingroup    GalroVan
*   
*/
public class AnythingCI extends RI  {
	@Override
	public String getBase() {
		return "Impl.Anything";
	}
	
	private static CTL.Process proc2 = null;
	
	/**
	 * Delegate that foo0/foo1 forward to; it stays null for instances built through the Object
	 * constructor.
	 */
	private AnythingCI self = null;
	
	public AnythingCI()
	{
		this(proc());
	}
	
	public AnythingCI(CTL.Process proc)
	{
		// Any other linkage prints a message and leaves self null.
		switch (proc.loc().linkage()) {
			case Location.TCP : self = new AnythingRI(proc);
					break;
			case Location.LIB : self = new AnythingLocal();
					break;
			case Location.DMN : self = new AnythingRI(proc);
					break;
			default : System.out.println("Critical error, no matching linkage for " + Location.linkage2str(proc.loc().linkage()) + ".");
					break;
		}
	}
	
	/**
	 * Does nothing, so AnythingRI can call it via super((Object)null). The default constructor
	 * would reach proc() and build another AnythingRI, recursing without end.
	 */
	public AnythingCI(Object notusedbymeatall)
	{
		
	}
	
	public void foo0(CTL.CCompat.AnyObj value){
		self.foo0(value);
	}
	
	public void foo1(int value){
		self.foo1(value);
	}
	
	/**
	* Demultiplexer (stub).
	* @param in stream with serialized input parameters.
	* @param ohead received <code>Header</code> for that message.
    * @param objID Unique numerical object identifier.
    * @param fid Function ID for the desired function.
	* @param id Communicator ID at which the message was received.
	* @param env Communication environment
	*   at which the message was received.
	*/
	public static void accept(
			final OIStream in,
			final Header ohead,
			final long objID,
			final FID fid,
			final int id,
			final Env env ) 
		throws IOException,
			ClassNotFoundException,
			InstantiationException,
			IllegalAccessException,
			NoSuchMethodException,
			InvocationTargetException,
			CTLException
		{
			Class[] ctorParamTypes = null;
			Object[] ctorArgs;
			Constructor ctor;
			Header head = null;
			long ID = 0;
			int tag = 0;
			IStream2 args = null;
			rPointer rp = null;
			OOStream out = null;
			env.comm[0].pid().host();
			env.comm[0].pid().port();
			Env.log.msg(Logger.DBG2, ohead + " "+ objID);

			// As in the registry dispatcher, object ID 0 marks constructor ('C') or static ('S')
			// requests, chosen by the function name's last character.
			if ( objID == 0 ) {
				char type = fid.name().charAt( fid.name().length() - 1);
				Env.log.msg( Logger.DBG2, new Integer( type ).toString() );
				Env.log.msg( Logger.DBG2, fid.toString() );
				switch( type ) {
					case 'C':	switch ( fid.ID() ) { 
								case 0: ctorArgs = null;
                                                                        rp = in.serialRead(rPointer.class);
                                                                        Env.log.msg(Logger.DBG, ""+rp);
                                                                        tag = in.readInt();
									ctorParamTypes = null;
									
									// Builds the implementation class Impl.Anything itself, not
									// this proxy, through its no-argument constructor.
									ctor = Anything.class.getDeclaredConstructor(ctorParamTypes);
									ID = Env.map.createObj(ctor, ctorArgs);
									args = new IStream2();
                                                                        // Answers with a pointer to the new object on this
                                                                        // peer, addressed to the caller's rResult under its
                                                                        // tag.
                                                                        args.write(new rPointer(ID, env.grp.myInfo()));
									head = new Header(
											0, 
											tag,
											env.grp.myInfo());
									
									Remote.answer(
											env.comm[id],
											head,
											rp.objID(),
											new Except(), 
											args);
									break;
                                       				
								default:
									break;
							} 
							break;
					case 'S':	switch ( fid.ID() ) {
								case 0:
									// TODO put serializable methods
									break;
								default:
									break;
							}
							break;
					default:
				}
			} else {
				Env.log.msg(Logger.DBG2, fid.toString());
				switch ( fid.ID() ) {
					case 0:	{
								// TODO: put stub.
                                int value = in.readInt();

								Env.log.msg(Logger.ERR, "STUB: RI.putRefCount() (Value: "+value+")");
								
							}
							break;
					// ID 1 maps to foo0 and ID 2 to foo1, matching the IDs that AnythingRI sends;
					// neither case sends an answer.
					case 1:	{
                                                                AnyObj value;
                                                                value = in.serialRead(AnyObj.class);
                                                                rp = in.serialRead(rPointer.class);
                                                                
                                                                tag = in.readInt();
                                                                Anything target = 
									(Anything)Env.map.getObj((int)objID);
                                                                target.foo0(value);
                                                                Env.log.msg(Logger.DBG, "Method foo0 was called with "+
									"arguments arg0 = "+
									value+"," +
									".");
                                                                
                                                                
							}
							break;
					case 2:	{
								int value;
								value = in.readInt();
								rp = in.serialRead(rPointer.class);
                                
								tag = in.readInt();
                                Anything target = 
									(Anything)Env.map.getObj((int)objID);
								target.foo1(value);
								Env.log.msg(Logger.DBG, "Method foo1 was called with "+
									"arguments arg0 = "+
									value+"," +
									".");
								
								
							}
							break;
					default:
				}
			}
		Env.log.msg(Logger.DBG2, "Message Tag: "+ tag );
	}
		
	protected static CTL.Process proc()
	{
		// A process set through use() takes precedence over every lookup below.
		if (proc2 != null) return proc2;

		if (proc == null) {
			// The CTL_LOC environment variable holds a location string; an unparsable one ends the
			// JVM with exit code 2.
			final String CTL_LOC = System.getenv("CTL_LOC");
			if (CTL_LOC != null) {
				Location loc = null;
				try {
					loc = new Location(CTL_LOC);
				} catch (RuntimeException e) {
					System.out.println("CTL_LOC = '" + CTL_LOC + "' is not a valid location.");
					System.exit(2);
				}

				// This local shadows the field proc, which is why the line below it assigns
				// through AnythingCI.proc.
				CTL.Process proc = new CTL.Process(loc);
				CTL_Locator.use(proc);

					CTL_Locator obj = new CTL_Locator();
					final ClassInfo cinfo = new ClassInfo(AnythingCI.class);
                    
                    /* static locator */
                    loc = obj.get(cinfo.fqcncs(), new AnyObj(0));
                    
					if (loc != null) {
						AnythingCI.proc = new CTL.Process(loc);
					}
				
			} else {
					// Without CTL_LOC, the first location in locs.txt is used.
					final LinkedList<Location> l = Location.parseFile("locs.txt");
					proc = new CTL.Process(l.get(0));
			}
			// Reached when the locator returned no location; the JVM ends with exit code 4.
			if (proc == null)
			{
				System.out.println("No matching resource found.");
				System.exit(4);
			}
		}
		return proc;
	}
	
	/**
	 * Reports the delegate's peer when one exists, otherwise the inherited home value.
	 */
	public PeerID peerID() {
		if (self != null) {
			return self.peerID();
		} else {
			return home;
		}
	}
	
	public static void use(final CTL.Process prc)
	{
		if ( !prc.isAlive() ) {
			throw new RuntimeException( "Process " + prc + " not running." );
		}
		proc2 = prc;
	}
        
    /**
     * Prefers the process set by use() and falls back to the field proc; returns null when neither
     * is set.
     */
    public String toString()
	{
		if (proc2 != null) {
			return proc2.toString();
		} else if (proc != null) {
			return proc.toString();
		}
		return null;
	}
        

}
