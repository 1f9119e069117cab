/*
 * Reads an int, a double and a string in that order from a fixed temp file through a little-endian
 * OIStream, then prints them, one per line.
 */
package Test.endianess;

import CTL.Env;
import CTL.RUtil;
import CTL.Streams.OIStream;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteOrder;

public class Reader{
	public static void main(String[] args){
		try{
			Env.newLogger("test");
		
			File f=new File("/tmp/endian-moo");
		
			FileInputStream fis=new FileInputStream(f);
			OIStream in=new OIStream(fis);
			// Set before the first read so it matches the byte order the writing program uses.
			in.changeEndianess(ByteOrder.LITTLE_ENDIAN);
		
			Integer i=in.readInt();
			Double d=in.readDouble();
			String s=in.readString();
			System.out.println(i+"\n"+d+"\n"+s);
			fis.close();
		}catch(Exception e){
			RUtil.except(e);
		}
	}
}
