/*
 * Builds call and answer messages and sends them over a Communicator. call and answer each write
 * their payload into a fresh BuffyOut. send then stamps the payload's byte length into the Header
 * and writes header plus payload into a second buffer sent in one Communicator.send, so a reader
 * can take the header and then exactly that many bytes.
 */
package CTL;

import CTL.Comm.BuffyOut;
import CTL.Comm.Communicator;
import CTL.Streams.IStream2;
import CTL.Types.CTLException;
import CTL.Types.Except;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.rPointer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/** Sends calls and answers: a Header, then exactly getSize() payload bytes. */
public class Remote {

    /**
     * Message tag of calls; parseMType maps it to a name.
     */
    public static final int RMI = 3;

    /** Tag of the answers to the calls sent here. */
    public static final int ANSWER = 4;

    /** Payload: objID, FID, arguments, rPointer, answer tag. */
    public static void call(Communicator c, Header head, long objID, FID fid, IStream2 args, rPointer rp)
        throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
        BuffyOut out = new BuffyOut();
        out.o.writeLong(objID);
        out.o.serialWrite(fid);
        args.writeToStream(out.o);
        out.o.serialWrite(rp);
        out.o.writeInt(ANSWER);
        send(c, head, out);
    }

    /** Payload: id of the caller's rResult, Except, values. */
    public static void answer(Communicator c, Header head, long objID, Except e, IStream2 args)
        throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
        BuffyOut out = new BuffyOut();
        out.o.writeLong(objID);
        out.o.serialWrite(e);
        args.writeToStream(out.o);
        send(c, head, out);
    }

    private static void send(Communicator c, Header head, BuffyOut payload)
        throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
        // Flushing first makes every byte written through o reach the buffer before its length is
        // taken.
        payload.o.flush();
        byte[] bytes = payload.getBytes();
        // The size has to be set before the header is serialized, because the header carries it.
        head.setSize(bytes.length);

        BuffyOut out = new BuffyOut();
        out.o.serialWrite(head);
        out.o.write(bytes);
        out.o.flush();
        c.send(out.getBytes());
    }

    public static String parseMType(int tag){
        switch (tag) {
            case RMI:    return "RMI";
            case ANSWER: return "ANSWER";
            // The tag -1 is shown as TERM.
            case -1:     return "TERM";
            default:     return String.valueOf(tag);
        }
    }
}
