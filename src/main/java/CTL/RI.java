package CTL;

import CTL.Types.PeerID;

/** Defines a remote interface.
 */
public abstract class RI {

    /** Process of the library */
    protected static Process proc = null;

    /** A RI points to an object */
    protected long objID = -1;

	/** Process the object runs on */
    protected PeerID home = null;

    /** Process the object was created through; its methods are called through it */
    protected Process homeProc = null;

	/** Get peer ID of the object. For exceptions / Debug only. */
	public PeerID peerID(){ return home; }

	public void setPeerID(PeerID ID){ home = ID; }

    /** Get object ID. */
    public long objID(){ return objID; }
    public void setObjID(long ID){ objID = ID; }

    /** Use this process. */
    public static void use(Process prc) {
        // A daemon process has no SSH thread, so it always passes this check.
        if(!prc.isAlive())
            throw new RuntimeException("Process " + prc + " not running.");

        // proc is static, so every RI shares the last process passed here.
        proc = prc;
    }

    /** Get Process. */
    protected static Process proc(){ return null; }

    /** Returns the base class name. */
    public String getBase(){ return null; }

}
