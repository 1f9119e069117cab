/*
 * Writes an int, a double and a string to a fixed temp file through an OOStream switched to
 * little-endian order.
 */
package Test.endianess;

import CTL.Env;
import CTL.RUtil;
import CTL.Streams.OOStream;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteOrder;

public class Writer{
	public static void main(String[] args){
		try{
			Env.newLogger("test");

			File f=new File("/tmp/endian-moo");

			FileOutputStream fos=new FileOutputStream(f);
			OOStream out=new OOStream(fos);
			out.changeEndianess(ByteOrder.LITTLE_ENDIAN);
		
			// This write order is the order the reading program must read the values back in.
			out.writeInt(1337);
			out.writeDouble(1337.1337);
			out.writeString("leetness");
			fos.close();
		}catch(Exception e){
			RUtil.except(e);
		}
	}
}
