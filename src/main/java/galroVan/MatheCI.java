/*
 * Gives callers one handle on Impl.Mathe and serves remote calls for it. Each constructor looks at
 * the linkage of a CTL.Process location and stores either a remote delegate (MatheRI, for TCP and
 * DMN) or an in-process MatheLocal (LIB) in self, and the instance methods simply forward to that
 * delegate. The static foobar methods choose their delegate class anew on each call from the
 * linkage of proc(). The static accept method is the serving side: it reads a call's arguments
 * from the stream, runs it on a Mathe object held in Env.map, creates one, or calls a static
 * method, and replies through Remote.answer. proc() resolves the process on first use, and a
 * process set by use() takes precedence.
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

import Impl.Mathe;
import Impl.Types.DoubleDash;

import ObreLio.ClassInfo;
import ObreLio.Refl;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class MatheCI
    extends
	RI
    {
	/**
	 * Names the implementation class whose objects this handle stands for.
	 */
	@Override
	public String getBase () { return "Impl.Mathe"; }

	/**
	 * Resolves the process through proc(), which can end the JVM with exit code 2 or 4 when no
	 * location can be found.
	 */
	public MatheCI () { this ( proc () ); }

	/**
	 * TCP and DMN both get a remote delegate. Any other linkage only prints a message and leaves
	 * self null, in which case peerID falls back to home.
	 */
	public MatheCI ( CTL.Process proc ) {
		switch ( proc.loc ().linkage() ) {
			case Location.TCP:
			self = new MatheRI ( proc );
			break;
			case Location.LIB:
			self = new MatheLocal ();
			break;
			case Location.DMN:
			self = new MatheRI ( proc );
			break;
			default:
			System.out.println ( "Critical error, no matching linkage for " + Location.linkage2str(proc.loc().linkage()) + "." );
			break;
		}
 	}

	public MatheCI ( String param1 ) { this ( proc (), param1 ); }

	/**
	 * Same linkage choice as the no-argument form; param1 is passed on unchanged to whichever
	 * delegate is built.
	 */
	public MatheCI ( CTL.Process proc, String param1 ) {
		switch ( proc.loc().linkage() ) {
			case Location.TCP:
			self = new MatheRI ( proc, param1 );
			break;
			case Location.LIB:
			self = new MatheLocal ( param1 );
			break;
			case Location.DMN:
			self = new MatheRI ( proc, param1 );
			break;
			default:
			System.out.println ( "Critical error, no matching linkage for " + Location.linkage2str(proc.loc().linkage()) + "." );
			break;
		}
 	}

	public MatheCI ( String param1, boolean foo ) { this ( proc (), param1, foo ); }

	/**
	 * Same linkage choice again, forwarding both param1 and foo to the delegate's matching
	 * constructor.
	 */
	public MatheCI ( CTL.Process proc, String param1, boolean foo ) {
		switch ( proc.loc().linkage() ) {
			case Location.TCP:
			self = new MatheRI ( proc, param1, foo );
			break;
			case Location.LIB:
			self = new MatheLocal ( param1, foo );
			break;
			case Location.DMN:
			self = new MatheRI ( proc, param1, foo );
			break;
			default:
			System.out.println ( "Critical error, no matching linkage for " + Location.linkage2str(proc.loc().linkage()) + "." );
			break;
		}
 	}

	/**
	 * Leaves self null, so peerID answers with home instead of asking a delegate.
	 */
	public MatheCI ( Object cast ) { /* Creates no delegate. */ }

	/**
	 * Delegate chosen by the constructors; every instance method except peerID calls through it.
	 */
	private MatheCI self = null;

	/**
	 * Each method forwards to self; the _rr twin of a method forwards to the delegate's
	 * rResult-returning variant.
	 */
	public int add ( Integer arg0, Integer arg1 ) { return self.add ( arg0, arg1 ); }

	public CTL.rResult add_rr ( Integer arg0, Integer arg1 ) { return self.add_rr ( arg0, arg1 ); }

	/**
	 * The linkage is read from proc() at every call, so a later use() redirects later calls. An
	 * unmatched linkage prints a message and returns null.
	 */
	public static String foobar ()
                {
                      switch ( proc().loc().linkage() ) {
                              case Location.TCP:
                              return MatheRI.foobar (); 
			      case Location.LIB:
                              return MatheLocal.foobar ();
                              case Location.DMN:
                              return MatheRI.foobar (); 
                              default:
                              System.out.println ( "Critical error, no matching linkage for " + Location.linkage2str(proc().loc().linkage()) + "." );
                              break;
                      }
                return null;
                }

	/**
	 * Mirrors foobar's dispatch for the rResult variant and also returns null on an unmatched
	 * linkage.
	 */
	public static CTL.rResult foobar_rr ()
                {
                      switch ( proc().loc().linkage() ) {
                              case Location.TCP:
                              return MatheRI.foobar_rr (); 
			      case Location.LIB:
                              return MatheLocal.foobar_rr ();
                              case Location.DMN:
                              return MatheRI.foobar_rr (); 
                              default:
                              System.out.println ( "Critical error, no matching linkage for " + Location.linkage2str(proc().loc().linkage()) + "." );
                              break;
                      }
                return null;
                }

	public java.lang.String getFoo ()
                {
                      return self.getFoo ();
                }

	public CTL.rResult getFoo_rr ()
                {
                      return self.getFoo_rr ();
                }

	public void setFoo ( java.lang.String arg0 )
                {
                      self.setFoo ( arg0 );
                }

	public int mul ( int arg0, int arg1 )
                { 
                      return self.mul ( arg0, arg1 );
                }

	public rResult mul_rr ( int arg0, int arg1 )
                {
                      return self.mul_rr ( arg0, arg1 );
                }

	public int div ( int arg0, int arg1 )
                { 
                      return self.div ( arg0, arg1 );
                }

	public rResult div_rr ( int arg0, int arg1 )
                {
                      return self.div_rr ( arg0, arg1 );
                }

	public DoubleDash loglog ( DoubleDash arg0 )
                { 
                      return self.loglog ( arg0 );
                }

	public rResult loglog_rr ( DoubleDash arg0 )
                {
                      return self.loglog_rr ( arg0 );
                }

	public int add_a ( int[] arg0 )
                { 
                      return self.add_a ( arg0 );
                }

	public rResult add_a_rr ( int[] arg0 )
                {
                      return self.add_a_rr ( arg0 );
                }

	/**
	 * Two log overloads exist, one for double and one for float; on the wire accept tells them
	 * apart by function IDs 8 and 9.
	 */
	public double log ( double arg0 )
                { 
                      return self.log ( arg0 );
                }

	public rResult log_rr ( double arg0 )
                {
                      return self.log_rr ( arg0 );
                }

	public float log ( float arg0 )
                { 
                      return self.log ( arg0 );
                }

	public rResult log_rr ( float arg0 )
                {
                      return self.log_rr ( arg0 );
                }

	public int sub ( int arg0, int arg1 )
                { 
                      return self.sub ( arg0, arg1 );
                }

	public rResult sub_rr ( int arg0, int arg1 )
                {
                      return self.sub_rr ( arg0, arg1 );
                }

	/**
	 * Every handled call reads its stream in the same order: the arguments first, then an rPointer
	 * naming where the reply goes, then an int tag. The reply Header carries that tag back. A
	 * nonzero objID selects a live object by pFID.ID(); zero selects a constructor or static call
	 * by the last character of pFID's name.
	 */
	public static void accept ( OIStream iis, Header ohead, long objID, FID pFID, int comm_num, Env env )
		throws
			IOException,
			ClassNotFoundException,
			InstantiationException,
			IllegalAccessException,
			NoSuchMethodException,
			InvocationTargetException,
			CTLException
		{
			Class[] params = null;
			Constructor ctor = null;
			Object[] args = null;
			Header head = null;
			long ID = 0;
			int tag = 0;
			IStream2 out_c = null;
			rPointer r_rID = null;
			OOStream lOut = null;
			env.comm[0].pid().host();
			env.comm[0].pid().port();
			Env.log.msg(Logger.DBG2, ohead + " " + objID);

			// Method IDs here follow the order of the Mathe methods shown in the case comments; an
			// unknown ID reads nothing and sends nothing.
			if(objID != 0)	// deliver to existing object
			{
				Env.log.msg(Logger.DBG2, pFID.toString());
				switch( pFID.ID() )
				{
					case 0:
					{
						// The value is read so that the stream position stays consistent, but it
						// is only logged, and no answer is sent.
						final int rval = iis.readInt();
						Env.log.msg(Logger.ERR, "STUB: RI.putRefCount() (Value: " + rval + ")");
						// FIXME: Has to be implemented
						break;
					}
					case 1: /* int add (Integer param1, Integer param2)*/
					{
						// Both int values are boxed into Integer to match add's parameter types.
						final Integer param1 = iis.readInt();
						final Integer param2 = iis.readInt();
						r_rID = iis.serialRead(rPointer.class);
						tag = iis.readInt();
						// The object is looked up by objID narrowed to int, so only the low 32
						// bits count; for example, 4294967297 looks up object 1.
						final Mathe obj = (Mathe) Env.map.getObj((int)objID);
						final int result = obj.add(param1, param2);
						Env.log.msg(Logger.DBG, "Method add was called with arguments arg0 = " + param1 + "," + " arg1 = " + param2 + "," + " and result " + result + ".");
						out_c = new IStream2();
						// The reply body repeats the arguments ahead of the result, so the
						// receiving side must read param1, param2 and then result in that order.
						out_c.write(param1);
						out_c.write(param2);
						out_c.write(result);
						head = new Header(0, tag, env.grp.myInfo());
						Remote.answer(env.comm[comm_num],head,r_rID.objID(), new Except(),out_c);
						break;
					}
					case 2: /*java.lang.String getFoo ()*/
					{
						r_rID = iis.serialRead(rPointer.class);
						tag = iis.readInt();
						final Mathe obj = (Mathe) Env.map.getObj((int)objID);
						final java.lang.String result = obj.getFoo();
						Env.log.msg(Logger.DBG, "Method getFoo was called with arguments and result " + result + ".");
						out_c = new IStream2();
						out_c.write(result);
						head = new Header(0, tag, env.grp.myInfo());
						Remote.answer(env.comm[comm_num],head,r_rID.objID(), new Except(),out_c);
						break;
					}
					// Reads the reply pointer and tag like the other cases, but the void call
					// sends no answer.
					case 3: /*void setFoo (java.lang.String param1)*/
					{
						final java.lang.String param1 = iis.readString();
						r_rID = iis.serialRead(rPointer.class);
						tag = iis.readInt();
						final Mathe obj = (Mathe) Env.map.getObj((int)objID);
						obj.setFoo(param1);
						Env.log.msg(Logger.DBG, "Method setFoo was called with arguments arg0 = " + param1 + "," + ".");
						break;
					}
					case 4: /*int mul (int param1, int param2)*/
					{
						final int param1 = iis.readInt();
						final int param2 = iis.readInt();
						r_rID = iis.serialRead(rPointer.class);
						tag = iis.readInt();
						final Mathe obj = (Mathe) Env.map.getObj((int)objID);
						final int result = obj.mul(param1, param2);
						Env.log.msg(Logger.DBG, "Method mul was called with arguments arg0 = " + param1 + "," + " arg1 = " + param2 + "," + " and result " + result + ".");
						out_c = new IStream2();
						out_c.write(param1);
						out_c.write(param2);
						out_c.write(result);
						head = new Header(0, tag, env.grp.myInfo());
						Remote.answer(env.comm[comm_num],head,r_rID.objID(), new Except(),out_c);
						break;
					}
					case 5: /*int div (int param1, int param2)*/
					{
						final int param1 = iis.readInt();
						final int param2 = iis.readInt();
						r_rID = iis.serialRead(rPointer.class);
						tag = iis.readInt();
						final Mathe obj = (Mathe) Env.map.getObj((int)objID);
						final int result = obj.div(param1, param2);
						Env.log.msg(Logger.DBG, "Method div was called with arguments arg0 = " + param1 + "," + " arg1 = " + param2 + "," + " and result " + result + ".");
						out_c = new IStream2();
						out_c.write(param1);
						out_c.write(param2);
						out_c.write(result);
						head = new Header(0, tag, env.grp.myInfo());
						Remote.answer(env.comm[comm_num],head,r_rID.objID(), new Except(),out_c);
						break;
					}
					case 6: /* public DoubleDash loglog (DoubleDash param)*/
					{
						// The DoubleDash argument comes through serialRead rather than a primitive
						// read, and it is echoed back the same way before the result.
						final DoubleDash param1 = iis.serialRead(DoubleDash.class);
						r_rID = iis.serialRead(rPointer.class);
						tag = iis.readInt();
						final Mathe obj = (Mathe) Env.map.getObj((int)objID);
						final DoubleDash result = obj.loglog(param1);
						Env.log.msg(Logger.DBG, "Method loglog was called with arguments arg0 = " + param1 + "," + " and result " + result + ".");
						out_c = new IStream2();
						out_c.write(param1);
						out_c.write(result);
						head = new Header(0, tag, env.grp.myInfo());
						Remote.answer(env.comm[comm_num],head,r_rID.objID(), new Except(),out_c);
						break;
					}
					case 7: /*public int add_a (int[] i)*/
					{
						// The array is read with serialRead and then passed through Refl.intArray
						// before add_a receives it.
						final int[] param1 = Refl.intArray(iis.serialRead(int[].class));
						r_rID = iis.serialRead(rPointer.class);
						tag = iis.readInt();
						final Mathe obj = (Mathe) Env.map.getObj((int)objID);
						final int result = obj.add_a(param1);
						Env.log.msg(Logger.DBG, "Method add_a was called with arguments arg0 = " + param1 + "," + " and result " + result + ".");
						out_c = new IStream2();
						out_c.write(param1);
						out_c.write(result);
						head = new Header(0, tag, env.grp.myInfo());
						Remote.answer(env.comm[comm_num],head,r_rID.objID(), new Except(),out_c);
						break;
					}
					// Case 8 is the double overload; the argument and the result are written as
					// Double objects.
					case 8: /* public double log(double d) */
					{
						final double param1 = iis.readDouble();
						r_rID = iis.serialRead(rPointer.class);
						tag = iis.readInt();
						final Mathe obj = (Mathe) Env.map.getObj((int)objID);
						final double result = obj.log(param1);
						Env.log.msg(Logger.DBG, "Method log was called with arguments arg0 = " + param1 + "," + " and result " + result + ".");
						out_c = new IStream2();
						out_c.write(new Double(param1));
						out_c.write(new Double(result));
						head = new Header(0, tag, env.grp.myInfo());
						Remote.answer(env.comm[comm_num],head,r_rID.objID(), new Except(),out_c);
						break;
					}
					case 9: /* public float log(float f) */
					{
						// Case 9 is the float overload; it reads a float, so a caller must use the
						// ID that matches the width it wrote.
						final float param1 = iis.readFloat();
						r_rID = iis.serialRead(rPointer.class);
						tag = iis.readInt();
						final Mathe obj = (Mathe) Env.map.getObj((int)objID);
						final float result = obj.log(param1);
						Env.log.msg(Logger.DBG, "Method log was called with arguments arg0 = " + param1 + "," + " and result " + result + ".");
						out_c = new IStream2();
						out_c.write(new Float(param1));
						out_c.write(new Float(result));
						head = new Header(0, tag, env.grp.myInfo());
						Remote.answer(env.comm[comm_num],head,r_rID.objID(), new Except(),out_c);
						break;
					}
					case 10: /*int sub(int param1, int param2)*/
					{
						final int param1 = iis.readInt();
						final int param2 = iis.readInt();
						r_rID = iis.serialRead(rPointer.class);
						tag = iis.readInt();
						final Mathe obj = (Mathe) Env.map.getObj((int)objID);
						final int result = obj.sub(param1, param2);
						Env.log.msg(Logger.DBG, "Method sub was called with arguments arg0 = " + param1 + "," + " arg1 = " + param2 + "," + " and result " + result + ".");
						out_c = new IStream2();
						out_c.write(param1);
						out_c.write(param2);
						out_c.write(result);
						head = new Header(0, tag, env.grp.myInfo());
						Remote.answer(env.comm[comm_num],head,r_rID.objID(), new Except(),out_c);
						break;
					}

				}
			}
			else // objID == 0 <=> deliver to class or default obj.
			{
				
				// An empty pFID name would make charAt(-1) throw StringIndexOutOfBoundsException
				// before any case is reached.
				Env.log.msg(Logger.DBG2, "" + (int) pFID.name().charAt(pFID.name().length()-1));
				Env.log.msg(Logger.DBG2, pFID.toString());
				// 'C' routes to constructors and 'S' to static methods; any other final character
				// reads nothing and sends no reply.
				switch ( pFID.name().charAt(pFID.name().length()-1) )
				{
					case 'C': // Constructor
					{
						// Constructor IDs 0, 1 and 2 match the no-argument, String, and
						// String-plus-boolean constructors of MatheCI.
						switch ( pFID.ID() )
						{
							case 0:
							{
								// A null args array is handed to createObj for the no-argument
								// constructor.
								args = null;
								r_rID = iis.serialRead(rPointer.class);
								Env.log.msg(Logger.DBG, "" + r_rID);
								tag = iis.readInt();
								params = new Class[0];
								ctor = Mathe.class.getDeclaredConstructor(params);
								// createObj returns the new object's ID, which goes back to the
								// caller wrapped in an rPointer together with this peer's info.
								ID = Env.map.createObj ( ctor, args );
								out_c = new IStream2 ();
								out_c.write (new rPointer( ID, env.grp.myInfo()) );
								head = new Header ( 0, tag, env.grp.myInfo() );
								Remote.answer ( env.comm[comm_num], head, r_rID.objID(), new Except(), out_c );
								break;
							}
							case 1:
							{
								// java.lang.String
								args = new Object[1];
								args[0] = iis.readString();
								r_rID = iis.serialRead(rPointer.class);
								Env.log.msg(Logger.DBG, "" + r_rID);
								tag = iis.readInt();
								params = new Class[1];
								// The parameter classes must match a declared Mathe constructor;
								// if they do not, getDeclaredConstructor throws
								// NoSuchMethodException, which propagates out of accept.
								params[0] = Refl.getClass("String");
								ctor = Mathe.class.getDeclaredConstructor(params);
								ID = Env.map.createObj (ctor, args );
								out_c = new IStream2 ();
								out_c.write (new rPointer( ID, env.grp.myInfo()) );
								head = new Header ( 0, tag, env.grp.myInfo() );
								Remote.answer ( env.comm[comm_num], head, r_rID.objID(), new Except(), out_c );
								break;
							}
							case 2:
							{
								// java.lang.String, boolean
								args = new Object[2];
								args[0] = iis.readString();
								// The boolean read here is autoboxed to Boolean when it is stored
								// in the Object array.
								args[1] = iis.readBoolean();
								r_rID = iis.serialRead(rPointer.class);
								Env.log.msg(Logger.DBG, "" + r_rID);
								tag = iis.readInt();
								params = new Class[2];
								params[0] = Refl.getClass("String");
								// The second parameter type comes from Refl.getClass("Boolean"),
								// and that class must match the declared constructor's signature
								// for the lookup to succeed.
								params[1] = Refl.getClass("Boolean");
								ctor = Mathe.class.getDeclaredConstructor(params);
								ID = Env.map.createObj ( ctor, args );
								out_c = new IStream2 ();
								out_c.write (new rPointer( ID, env.grp.myInfo()) );
								head = new Header ( 0, tag, env.grp.myInfo() );
								Remote.answer ( env.comm[comm_num], head, r_rID.objID(), new Except(), out_c );
								break;
							}
						}
						break;
					}
					case 'S': // Static
					{
						// Only ID 1 (foobar) is handled; other static IDs send no reply.
						switch ( pFID.ID() )
						{
							case 1: /* static String foobar ()*/
							{
								r_rID = iis.serialRead(rPointer.class);
								tag = iis.readInt();
								final java.lang.String result = Mathe.foobar();
								Env.log.msg(Logger.DBG, "Method foobar was called with arguments and result " + result + ".");
								out_c = new IStream2();
								out_c.write(result);
								head = new Header(0, tag, env.grp.myInfo());
								Remote.answer(env.comm[comm_num],head,r_rID.objID(), new Except(),out_c);
								break;
							}
						}
						break;
					}
				}
			}
			// tag is still 0 here when no case read one, for example with an unknown ID.
			Env.log.msg(Logger.DBG2, "Message Tag: " + tag);
		}

		/**
		 * Set only by use(). proc(), foobar and toString all consult it before the proc field.
		 */
		private static CTL.Process proc2 = null;

	/**
	 * proc is a static field not declared in this class. Once it is resolved it is reused, so
	 * CTL_LOC and locs.txt are consulted only until the first success.
	 */
	protected static CTL.Process proc ()
		{
			if ( proc2 != null ) { return proc2; }

			if ( proc == null ) {

				// When CTL_LOC is set, it names a locator service that is asked where a Mathe
				// resource lives; otherwise the first entry of locs.txt is used.
				String locStrng = System.getenv( "CTL_LOC" );

				if ( locStrng != null ) {
					// First, look up the loc. service given by CTL_LOC:

					CTL.Process lproc = null;
					Location loc2 = null;

					try {
					// A RuntimeException from parsing the location makes the process exit with
					// code 2.
					loc2 = new Location(locStrng);
					}
					catch ( RuntimeException e ) {
						System.out.println ( "CTL_LOC = '" + locStrng +  "' is not a valid location." );
						System.exit(2);
					}

					lproc = new CTL.Process(loc2);
					// The locator process is registered before the CTL_Locator is built, and the
					// lookup key is the class name from ClassInfo.
					CTL_Locator.use(lproc);
					CTL_Locator locator = new CTL_Locator();
					ClassInfo cinfo = new ClassInfo ( MatheCI.class );
					loc2 = locator.get ( cinfo.fqcncs(), new AnyObj ( 0 ) ); 

					// The loc. service knows a resource for this class.

					if ( loc2 != null ) {
						// If the locator returns null, proc stays null and the check below exits
						// with code 4.
						proc = new CTL.Process(loc2);
					}
				}
				else {
					// An empty list makes get(0) throw IndexOutOfBoundsException instead of
					// reaching the exit-4 check.
					LinkedList<Location> locs = Location.parseFile ("locs.txt");
					proc = new CTL.Process(locs.get(0));
				}

				if ( proc == null ) {
					System.out.println ( "No matching resource found." );
					System.exit(4);
				}

			}
			return proc;
		}

	@Override
	public PeerID peerID ()
		{
			// Instances with a delegate report the delegate's peer; those built without one, such
			// as through the Object constructor, report home.
			if ( self != null ) {
				return self.peerID ();
			}
			else {
				return home;
			}
		}

	public static void use ( CTL.Process prc )
		{
			// Only a live process is accepted. Instances already constructed keep their delegate;
			// new instances built without a process argument, and foobar calls, use prc.
			if ( ! prc.isAlive() ) {
				throw new RuntimeException ( "Process " + prc + " not running." );
			}
			proc2 = prc;
		}

	@Override
	public String toString ()
		{
			// Describes proc2 if it is set, otherwise proc, and returns null when neither is set,
			// without triggering resolution.
			if ( proc2 != null ) {
				return proc2.toString();
			}
			if ( proc != null ) {
				return proc.toString();
			}
			return null;
		}

    }
