/*
 * Client proxy for a remote ChainC object. The constructor sends a constructor request to the
 * chosen process and busy-waits until an rPointer to the new remote instance comes back, then
 * records its object and peer IDs. calcPI sends its Integer argument and waits for the single
 * double result. calcPI_rr sends the same request but returns the pending rResult without waiting.
 * Requests arriving for this class are served by ChainCCI.accept.
 */
package galroVan;

import CTL.Comm.Communicator;
import CTL.Env;
import CTL.Logger;
import CTL.RUtil;
import CTL.Remote;
import CTL.Streams.IStream2;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.rPointer;
import CTL.rResult;

import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ChainCRI extends ChainCCI {
  public String getBase() { return "Impl.ChainC"; }

  /**
   * Calls the Object super constructor so that no second wrapper is built. homeProc must be set
   * first because every method reads the Env and communicator from it.
   */
  public ChainCRI( CTL.Process proc ) {
    super( (Object)null );
    final Env env = proc.getEnv();
    homeProc = proc;

    try {
      // ChainCCI.accept reads the trailing 'C' of this name, together with ID 0 and the target
      // object ID 0 used below, as a request to construct a new ChainC.
      final FID fid = new FID( (short)0, "galroVan::ChainCRI:0C" );
      final Class argsClass = Class.forName( "ObreLio.TypeTree" );
      final Constructor ctor = rResult.class.getConstructor( argsClass );
      final Object objs[] = new Object[ 1 ];
      objs[ 0 ] = new TypeTree( rPointer.class );
      // The registered rResult has one rPointer slot. Its ID travels in rp so the answer is routed
      // into it.
      final long objID = Env.map.createObj( ctor, objs );
      final IStream2 args = new IStream2();
      final Communicator comm = env.comm[ proc.ID() ];
      final Header head = new Header( 0, Remote.RMI, env.grp.myInfo() );
      final rPointer rp = new rPointer( objID, env.grp.myInfo() );
      Remote.call( comm, head, 0, fid, args, rp );

      rResult foo = (rResult)Env.map.getObj( (int)objID );

      if ( foo == null ) {
        Env.log.msg( Logger.ERR, "No data was received." );
        throw new RuntimeException( "No data was received." );
      }

      while ( ! foo.received( foo.results() - 1 ) ); // Wait for the result

      // The wait above spins with no timeout until slot results() - 1, the only slot, is filled.
      // The rPointer in it becomes this proxy's identity for later calls.
      final rPointer tmp = (rPointer)foo.ObjectValue( foo.results() - 1 );
      setObjID( tmp.objID() );
      setPeerID( tmp.peerID() );
      Env.log.msg( Logger.ERR, "Object created with ObjectID " + objID() + "." );
    } catch ( Exception e ) {
      Env.log.msg( Logger.ERR, "Constructor wrapper:" );
      RUtil.except( e );
    }
  }

  /**
   * Returns NaN if anything fails, since exceptions are caught and res keeps its initial value.
   */
  public double calcPI( Integer arg0 ) {
    double res = Double.NaN;
    final CTL.Process proc = homeProc;
    final Env env = proc.getEnv();
    try {
      if ( objID() == -1 ) throw new Exception( "ObjectID not set!" );

      final Class argsClass = new TypeTree[ 0 ].getClass();
      final Constructor ctor = rResult.class.getConstructor( argsClass );
      // One double slot matches the single double that ChainCCI.accept writes back, so results() -
      // 1 is 0.
      final TypeTree argTypes[] = new TypeTree[ 1 ];
      argTypes[ 0 ] = new TypeTree( double.class );
      final Object objs[] = new Object[ 1 ];
      objs[ 0 ] = argTypes;
      final long objID = Env.map.createObj( ctor, objs );
      final IStream2 args = new IStream2();
      args.write( arg0 );
      final Communicator comm = env.comm[ proc.ID() ];
      final FID fid = new FID( (short)1, "" );

      final Header head = new Header( 0, Remote.RMI, env.grp.myInfo() );
      final rPointer rp = new rPointer( objID, env.grp.myInfo() );
      // The call is addressed to objID(), the remote instance; the local objID only identifies the
      // rResult awaiting the answer.
      Remote.call( comm, head, objID(), fid, args, rp );

      rResult foo = (rResult)Env.map.getObj( (int)objID );
      while ( ! foo.received( foo.results() - 1 ) ); // Wait for the result

      res = foo.doubleValue( foo.results() - 1 );
      Env.log.msg( Logger.DBG2, "rResult: " + ( foo.results() - 1 ) + " used." );

    } catch ( Exception e ) {
      Env.log.msg( Logger.ERR, "Wrapper:" );
      RUtil.except( e );
    }
    return res;
  }

  /**
   * Sends the same request as calcPI but returns the registered rResult immediately, or null on
   * failure. The caller must check received() before reading the double.
   */
  public rResult calcPI_rr( Integer arg0 ) {
    rResult res = null;
    final CTL.Process proc = homeProc;
    final Env env = proc.getEnv();
    try {
      if ( objID() == -1 ) throw new Exception( "ObjectID not set!" );

      final Class argsClass = new TypeTree[ 0 ].getClass();
      final Constructor ctor = rResult.class.getConstructor( argsClass );
      final TypeTree argTypes[] = new TypeTree[ 1 ];
      argTypes[ 0 ] = new TypeTree( double.class );
      final Object objs[] = new Object[ 1 ];
      objs[ 0 ] = argTypes;
      final long objID = Env.map.createObj( ctor, objs );
      final IStream2 args = new IStream2();
      args.write( arg0 );
      final Communicator comm = env.comm[ proc.ID() ];
      final FID fid = new FID( (short)1, "" );

      final Header head = new Header( 0, Remote.RMI, env.grp.myInfo() );
      final rPointer rp = new rPointer( objID, env.grp.myInfo() );
      Remote.call( comm, head, objID(), fid, args, rp );

      res = (rResult)Env.map.getObj( (int)objID );

    } catch ( Exception e ) {
      Env.log.msg( Logger.ERR, "rResult wrapper:" );
      RUtil.except( e );
    }
    return res;
  }

  /**
   * Incoming requests are dispatched by ChainCCI.accept with the arguments unchanged.
   */
  public static void accept( OIStream in, Header ohead, long objID, FID fid, int id, Env env ) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, CTLException {
    ChainCCI.accept( in, ohead, objID, fid, id, env );
  }

}
