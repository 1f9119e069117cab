/*
 * Buffers incoming messages by an integer tag taken from the last four bytes of each payload,
 * keeping the header and the trimmed payload in two parallel maps. readFrom deserializes a header,
 * reads the payload length it declares and passes both to enqueue, which splits off the tag.
 * Callers test contains and then take the header and payload out, and each retrieval removes its
 * entry.
 */
package CTL;

import CTL.Streams.OIStream;
import CTL.Types.Header;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class MessageQueue {

    private HashMap<Integer, Header> headers;
    private HashMap<Integer, byte[]> payloads;

	public MessageQueue(){
		this.headers  = new HashMap<Integer ,Header  >();
		this.payloads = new HashMap<Integer ,byte[]  >();
	}

	public void readFrom(OIStream in) throws IOException, ClassNotFoundException,
                                             InstantiationException, IllegalAccessException,
                                             InvocationTargetException{

		// First read header
		Header head = in.serialRead(Header.class);
		// then read payload
		byte payload[];
		payload = new byte[(int)head.getSize()];

		// A short read is only logged, and the partly filled buffer is still enqueued.
		int r = in.read(payload);
		if (r < payload.length)
            Env.log.msg(Logger.ERR, "Requested " + payload.length + " byte" +
                        ", but only " + r + " byte could be read.");

        // Message buffer, message ready, enqueue it
		enqueue(head, payload);
	}

    public void enqueue(Header head, byte[] _msg){

        // A payload of four bytes or fewer cannot hold both a tag and data, so it is dropped
        // without notice.
        if (_msg == null || _msg.length < 5) return;
        int len = _msg.length;

        // Get MID, but first extract it from byte[]
        int tag = (_msg[len - 1] & 0xFF) + ((_msg[len - 2] & 0xFF) << 8) + ((_msg[len - 3] & 0xFF) << 16) + ((_msg[len - 4] & 0xFF) << 24);
		// The tag is big-endian over the last four bytes: for main's {23,0,0,2,43} it is (2<<8)+43
		// = 555, which leaves the payload {23}.
		byte[] msg = new byte[len - 4];
		for (int i = 0; i < len - 4; i++){ msg[i] = _msg[i]; }

		enqueue(tag, head, msg);
	}


    public void enqueue(int tag, Header head, byte [] msg){
		// A repeated tag overwrites the earlier header and payload.
		headers.put(tag, head);
		payloads.put(tag, msg);
	}

	public byte[] payload(int tag){
		byte[] ret = payloads.get(tag);
		payloads.remove(tag);
		return ret;
	}

	public Header header(int tag){
		Header head = headers.get(tag);
		headers.remove(tag);
		return head;
	}

	public boolean contains(int tag){
		return (headers.containsKey(tag) && payloads.containsKey(tag));
	}

	static public void main(String args[]) {
		MessageQueue msg = new MessageQueue();

		byte[] moo = new byte[5];
		moo[0] = 23;
		moo[1] = 0;
		moo[2] = 0;
		moo[3] = 2;
		moo[4] = 43;

    	msg.enqueue(null, moo);

		if (msg.contains(555))
		{
    		if (msg.payload(555)[0] != 23)
			{
        		System.exit(1);
    		}
    	}
	}
}
