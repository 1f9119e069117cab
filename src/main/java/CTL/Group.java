package CTL;

import CTL.Comm.BuffyOut;
import CTL.Comm.Communicator;
import CTL.Comm.TCPCommunicator;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.Except;
import CTL.Types.FID;
import CTL.Types.GroupInfo;
import CTL.Types.Header;
import CTL.Types.PeerID;

import ObreLio.ClassInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;

/** A group of two ranks joined by one link; run() receives and dispatches its messages. */
public class Group implements Runnable {

    public static final int VERSION = 1;

    /** GroupInfo of each rank. */
    public GroupInfo[] grp;

    private int rank;

    private Env env;

    private Communicator link;

    private volatile boolean running = false;

    private volatile boolean stop = false;

    /** Client of a daemon: connects to host:port. */
    public Group(String host, int port, int rank, int size, int linkage, Env env) throws IOException {
        this(new TCPCommunicator(host, port), rank, size, env);
    }

    /** Client of a service: listens on localPort for the service that SSH starts on host. */
    public Group(String host, int port, int rank, int size, int linkage, int localPort, Env env) throws IOException {
        this(new TCPCommunicator(localPort, host, port), rank, size, env);
    }

    /** Server side of a link: a daemon session or a service. */
    public Group(Communicator link, int rank, int size, Env env){
        this.link = link;
        this.rank = rank;
        this.env = env;
        // Both ranks are reached through the one link, so every comm slot holds it.
        env.comm = new Communicator[size];
        Arrays.fill(env.comm, link);
        env.grp = this;
        grp = new GroupInfo[size];
        // Only this rank's entry is filled here. HS_recv fills the other rank's entry.
        grp[rank] = new GroupInfo(link.pid(), Env.map.regObj(this));
    }

    public GroupInfo myInfo(){ return grp[rank]; }

    public boolean running(){ return running; }

    public void terminate(){ stop = true; }

    public void writeVersion(Communicator c) throws Exception {
        BuffyOut out = new BuffyOut();
        out.o.writeInt(VERSION);
        out.o.flush();
        c.write(out.getBytes());
    }

    /** Receives the GroupInfo of the service. */
    public void HS_recv() throws Exception { grp[1 - rank] = link.in().serialRead(GroupInfo.class); }

    /** Service side: checks the client's version and answers with this GroupInfo. */
    public void HS_send() throws Exception {
        int version = link.in().readInt();
        // A client with another version ends the handshake before any GroupInfo is sent.
        if (version != VERSION) throw new CTLException("Protocol version " + version + " is not " + VERSION + ".");

        BuffyOut out = new BuffyOut();
        out.o.serialWrite(myInfo());
        out.o.flush();
        link.write(out.getBytes());
    }

    /** Receive loop: until a tag -1 header, the end of the link or terminate(). */
    public void run(){
        running = true;
        try {
            while (!stop) {
                Header head = link.in().serialRead(Header.class);
                // A null header means the stream ended. Tag -1 asks the loop to stop.
                if (head == null || head.tag() == -1) break;

                // The size is cast to int, so a payload must fit in one array.
                byte[] payload = new byte[(int) head.getSize()];
                link.in().read(payload);

                OIStream in = new OIStream(new ByteArrayInputStream(payload));
                // When the header asks for a swap, the payload is read little-endian.
                if (head.needSwap()) in.changeEndianess(ByteOrder.LITTLE_ENDIAN);
                long objID = in.readLong();

                try {
                    // RMI tags are calls. Any other tag answers an earlier call whose rResult is
                    // registered under objID.
                    if (head.tag() == Remote.RMI) dispatch(in, head, objID);
                    else {
                        rResult res = (rResult) Env.map.getObj((int) objID);
                        // Reads the Except so the result follows it. Its content is not inspected
                        // here.
                        in.serialRead(Except.class);
                        res.read(in);
                    }
                } catch (Exception e) {
                    // A failing message is logged, and the loop goes on with the next one.
                    Env.log.msg(Logger.ERR, "Message " + head + " failed: " + RUtil.stackTrace(e) + "\nCause: " + e.getCause());
                }
            }
        } catch (Exception e) {
            // A read error ends the loop. The link is closed afterwards in every case.
            Env.log.msg(Logger.DBG, "Link ended: " + e);
        }
        try { link.close(); } catch (IOException e) {}
    }

    /** Calls the static accept of the class named by the FID (objID 0) or of the target object's CI. */
    private void dispatch(OIStream in, Header head, long objID) throws Exception {
        FID fid = in.serialRead(FID.class);
        Class klass;

        // objID 0 addresses the class itself. The FID name is the class name, then ':' and a
        // suffix. A name with "::" goes through cncs2java. Any other name is looked up in package
        // _default.
        if (objID == 0) {
            String name = fid.name().substring(0, fid.name().lastIndexOf(':'));
            klass = Class.forName(name.contains("::") ? ClassInfo.cncs2java(name) : "_default." + name);
        } else klass = RUtil.classToRI(Env.map.getObj((int) objID).getClass());

        // Every target class needs this static accept signature. Answers go to the other rank, 1 -
        // rank.
        klass.getMethod("accept", OIStream.class, Header.class, long.class, FID.class, int.class, Env.class)
             .invoke(null, in, head, objID, fid, 1 - rank, env);
    }

    /** The peer ends the service. */
    public void recvTermination(PeerID peer, String reason) throws IOException {
        Env.log.msg(Logger.DBG, "Terminated by " + peer + ": " + reason);
        terminate();
        link.close();
    }

    public static void recvException(String msg){ Env.log.msg(Logger.ERR, "Remote exception: " + msg); }
}
