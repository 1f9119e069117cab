/*
 * Client-side entry point and server-side dispatcher for remote Add objects. A constructor picks a
 * delegate from the linkage of a process's location: an AddRI proxy for TCP and DMN, or an
 * AddLocal for LIB. add and add_rr forward to that delegate. The static proc() chooses the
 * process, preferring one set through use(). accept() decodes incoming calls, creating Add
 * instances in Env.map and answering with their results.
 */
package _default;

import CTL.CCompat.AnyObj;
import CTL.Env;
import CTL.Logger;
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

import ObreLio.ClassInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class AddCI extends CTL.RI {
	public String getBase() {return "_default.Add";} 
	
	private static CTL.Process proc2=null;
	/**
	 * Delegate that receives every add call; stays null when the linkage matches no case.
	 */
	private AddCI self=null;
	
	public AddCI() {
		this(proc());
	}
	
	public AddCI(CTL.Process proc) {
		// pick the implementation matching the linkage of the location
		switch (proc.loc().linkage()){

			case Location.TCP:{
				self=new AddRI(proc);
				break;}
			case Location.LIB:{
				self=new AddLocal();
				break;}
			case Location.DMN:{
				self=new AddRI(proc);
				break;}
			default:{
				System.out.println("Critical error, no matching linkage for "+CTL.Types.Location.linkage2str(proc.loc().linkage())+".");
			}	
		}
	}

	/**
	 * Does nothing, so AddRI can call it without running proc() or picking a delegate, which would
	 * otherwise build another AddRI inside AddRI.
	 */
	public AddCI(Object obj){};
	
	public int add (java.lang.Integer arg0,java.lang.Integer arg1){
		return self.add(arg0,arg1);
	}
	
	public CTL.rResult add_rr (java.lang.Integer arg0,java.lang.Integer arg1){
		return self.add_rr(arg0,arg1);
	}
	/**
	 * objID selects an existing object, or, when 0, a constructor or static method; fid.ID() then
	 * picks which one. Each branch reads fields in the order the caller wrote them. Replies carry
	 * the caller's tag and go to the caller's result holder rp.objID().
	 */
	public static void accept(OIStream in, Header ohead, long objID, FID fid, int id, Env env) throws java.io.IOException,ClassNotFoundException,InstantiationException,IllegalAccessException,NoSuchMethodException,InvocationTargetException, CTLException {

		Class[] paramTypes=null;
		Header head=null;

		long ID=0; int tag=0; IStream2 args=null; rPointer rp=null; OOStream out=null;

		env.comm[0].pid().host();env.comm[0].pid().port();
		Env.log.msg(Logger.DBG2, ohead+" "+objID);
		// object ID 0 addresses constructors and static methods
		if (objID == 0) {
		// The last character of the function name selects the kind, so "AddRI:0C" sent by AddRI's
		// constructor lands in the 'C' branch with ID 0.
		char c=fid.name().charAt(fid.name().length()-1);
		Env.log.msg(Logger.DBG2, new Integer(c).toString());
		Env.log.msg(Logger.DBG2,fid.toString());
		switch (c) {
			case 'C':{
				switch (fid.ID()) {
					case 0:{
						Object[] ctorArgs=null;
							rp=in.serialRead(rPointer.class);
							Env.log.msg(Logger.DBG,""+rp);
						tag=in.readInt();
						paramTypes=null;
						// A null parameter-type array selects the no-argument constructor of Add.
						Constructor ctor=Add.class.getDeclaredConstructor(paramTypes);
						ID=Env.map.createObj(ctor,ctorArgs);
						args=new IStream2();
						// The reply is a reference to the new object in this process, which the
						// caller adopts as its object and peer ID.
						args.write(new rPointer(ID, env.grp.myInfo()));
						head=new Header(0, tag, env.grp.myInfo());
						Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
						break;}
					}
				break;}
			case 'S':{
				switch (fid.ID()) {
					}
				break;}
		}
		}else {
			Env.log.msg(Logger.DBG2, fid.toString());
		switch (fid.ID()) {
			case 0:{
					int arg0=in.readInt();
				Env.log.msg(Logger.ERR,"STUB: RI.putRefCount() (Value: "+arg0+")");
				break;}
			case 1:{
					// AddRI writes arg0 then arg1, so they are read back in that order before the
					// reply pointer and tag.
					Integer arg0=in.readInt();
					Integer arg1=in.readInt();
					rp=in.serialRead(rPointer.class);
					tag=in.readInt();
					Add target=(Add) Env.map.getObj((int)objID);
					int result=target.add(arg0,arg1);
					CTL.Env.log.msg(Logger.DBG,"Method add was called with arguments arg0 = "+arg0+","+" arg1 = "+arg1+","+" and result "+result+".");
					args=new IStream2();

					args.write(result);
					head=new Header(0, tag, env.grp.myInfo());
					Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
				break;}
		}
		}
		Env.log.msg(Logger.DBG2,"Message Tag: "+tag);
	}
	
	/**
	 * Tries, in order: the process from use(), the inherited static proc, a CTL_Locator lookup at
	 * the location named by CTL_LOC, then the first location in locs.txt. An invalid CTL_LOC exits
	 * with status 2; no match exits with status 4.
	 */
	protected static CTL.Process proc(){
		if(proc2!=null) return proc2;
		
		if(proc!=null) return proc;
		String CTL_LOC=System.getenv("CTL_LOC");
        if(CTL_LOC!=null){//this SHOULD be a location => CHECK
        	Location loc=null;
        	try{
        		loc=new Location(CTL_LOC);
        	}catch (RuntimeException e) {
				System.out.println("CTL_LOC = '"+CTL_LOC+"' is not a valid location.");
				System.exit(2);
			}
        	proc=new CTL.Process(loc);
        	CTL_Locator.use(proc);
        	CTL_Locator obj=new CTL_Locator();
			ClassInfo cinfo=new ClassInfo(AddCI.class);
			// Asks the locator for a location serving this class, keyed by its ClassInfo name; a
			// null answer leaves no process.
			loc=obj.get(cinfo.fqcncs(), new AnyObj(0));
			if(loc!=null) proc=new CTL.Process(loc); else proc=null;
        }else{
        	LinkedList<Location> locs=Location.parseFile("locs.txt");
        	proc=new CTL.Process(locs.get(0));
        }

		if(proc==null){
			System.out.println("No matching resource found.");
			System.exit(4);
			}
		return proc;
	}
	
	public PeerID peerID(){
		if(self!=null) return self.peerID();
		return home;	
	}

	public static void use(CTL.Process prc){
	    if(!prc.isAlive()) throw new RuntimeException("Process "+prc+" not running.");
	    proc2=prc;
	    return;
    }
		
	public String toString(){
		if(proc2!=null) return proc2.toString();
		if(proc!=null) return proc.toString();
		return null;
	}
}
