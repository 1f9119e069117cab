/*
 * Buffers a sequence of values in two forms, as objects and as serialized bytes in an in-memory
 * pipe, and records each value's class so the bytes can be decoded again. write() appends the
 * class, the value and its bytes and adds to a running size; reset() replaces the pipe and empties
 * everything. toString() reads the pipe back, and both it and writeToStream() then reset and
 * rewrite the values, toString() always and writeToStream() only when keep is set.
 * writeToIStream() and readFromStream() are a pair: a "$$"-joined list of class names followed by
 * the values, which readFromStream() decodes type by type.
 */
package CTL.Streams;

import CTL.Env;
import CTL.Logger;
import CTL.RUtil;
import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Types.CTLException;
import CTL.Types.Reference;

import ObreLio.ClassInfo;
import ObreLio.Refl;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class IStream {
  /**
   * Class of each buffered value in write order; readType makes one read from the pipe per entry.
   */
  private LinkedList<Class> list;
  private LinkedList<Object> values;
  private SerialIn in;
  private SerialOut out;
  private int size;
  
  public IStream() throws IOException, CTLException {
    reset();
  }
  
  public void reset() throws IOException, CTLException {
    PipedOutputStream pout = new PipedOutputStream();
    // A large pipe: the values are written and drained later on the same thread, so the writer must never wait
    PipedInputStream pin = new PipedInputStream(pout, 1 << 20);

    // The OOStream uses the default CTL serializer and writes into the pipe; the OIStream reads
    // its other end, so bytes come out in write order.
    out = new OOStream(pout);
    in = new OIStream(pin);

    list = new LinkedList<Class>();
    values = new LinkedList<Object>();
    size = 0;
  }
  
  public void flush() throws IOException {
    out.flush();
  }
  
  public void close() throws IOException {
    out.close();
  }
  
  public <T> void write(T val) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
    // Nulls are dropped entirely: no class, value or bytes are recorded, so they vanish from every
    // later read or forward.
    if(val == null) { return; }

    list.add(val.getClass());
    values.add(val);
    
    Object[] args = new Object[1];
    args[0] = val;
    // RUtil.serialwr is invoked reflectively on out with the value as its one argument.
    RUtil.serialwr.invoke(out, args);

    size += RUtil.objSize(val);
  }
  
  public static <T> void writeType(SerialOut outp, T stuff) throws IllegalAccessException, InvocationTargetException {
    Object[] args = new Object[1];
    args[0] = stuff;

    RUtil.serialwr.invoke(outp, args);
  }

  public static Object readType(SerialIn input, Class typ) throws IllegalAccessException, InvocationTargetException {
    String type = typ.getName();
    // Array class names start with '[' (such as "[I" for int[]); Refl.type rewrites them into the
    // name the ']' check below looks for.
    if(type.substring(0, 1).equals("[")) { type = Refl.type(type); }

    Method m = RUtil.getReader(type);
    Object[] args = null;
    // Array readers get one argument, the value ClassInfo.arrayType() returns; other readers get
    // none.
    if(type.charAt(type.length()-1) == ']') {
      args = new Object[1];
      args[0] = new ClassInfo(typ).arrayType();
    }

    // A readObject reader is replaced by RUtil.serialrd, given the Class to decode; if
    // Class.forName fails, that argument stays null.
    if(m.getName().equals("readObject")) {
      args = new Object[1];
      try { args[0] = Class.forName(type); } catch(Exception e) {}
      m = RUtil.serialrd;
    }

    Env.log.msg(Logger.DBG2, "IStream.readType using " + m);

    // A null args array invokes m with no arguments.
    return m.invoke(input, args);
  }

  private Object readType(Class type) throws IllegalAccessException, InvocationTargetException {
    return readType(in, type);
  }
  
  public String toString() {
    StringBuffer ret = new StringBuffer();
    
    try {
      Reference.cleanup();

      LinkedList<Object> content = new LinkedList<Object>();
      LinkedList<Class> types = new LinkedList<Class>(list);
      
      // Each recorded class drives one read, so the pipe must hold exactly the values recorded in
      // list, in the same order.
      for(Class c : list) {
        Object foo = readType(c);
        content.add(foo);

        // Array elements are printed space-separated, so int[]{1,2} gives "1 2 "; other values use
        // their own toString, each entry ends in a newline and the last newline is trimmed.
        if(foo != null && foo.getClass().isArray()) {
          for(int i=0;i<Array.getLength(foo);i++) {
            ret.append(Array.get(foo, i) + " ");
          }
        }
        else {
          ret.append(foo);
        }
        ret.append("\n");
      }
      if(ret.length() > 0) { ret.deleteCharAt(ret.length()-1); }

      // Reading drained the pipe, so it is rebuilt from the values just read; without this a
      // second call would find nothing.
      reset();

      for(Object o : content) {
        write(o);
      }

      flush();
      
      // write() skips nulls and records runtime classes, so the copy taken before reading is put
      // back to keep the recorded types.
      list = types;
    } catch (Exception e) {
      RUtil.except(e);
    }

    return ret.toString();
  }

  public void writeToStream(SerialOut ostr, boolean keep) {
    try {
      Reference.cleanup();

      LinkedList<Object> content = new LinkedList<Object>();
      LinkedList<Class> types = new LinkedList<Class>(list);

      // The values themselves: read back by class, generic ones would lose their type arguments
      for(Object arg : values) {
        writeType(ostr, arg);
        if(keep) { content.add(arg); }
      }

      // The pipe's bytes are never read here; reset discards them. With keep false the buffer ends
      // empty and streamSize() returns zero.
      reset();
      if(keep) {
        for(Object o : content) {
          write(o);
        }
      }

      flush();

      if(keep) { list = types; }
    } catch (Exception e) {
      RUtil.except(e);
    }
  }

  public void writeToStream(SerialOut ostr) {
    writeToStream(ostr, false);
  }

  public void writeToIStream(SerialOut ostr) {
    writeToIStream(ostr, true);
  }

  public void writeToIStream(SerialOut ostr, boolean keep) {
    try {
      StringBuffer buf = new StringBuffer();

      for(Class c : list) {
        buf.append(c.getName() + "$$");
      }
      // Integer and String give "java.lang.Integer$$java.lang.String"; the trailing separator is
      // cut, and an empty list gives an empty string.
      if(buf.length() > 0) { buf.delete(buf.length()-2, buf.length()); }

      ostr.writeString(buf.toString());

      writeToStream(ostr, keep);

    } catch (Exception e) { RUtil.except(e); }
  }

  public void readFromStream(SerialIn istr) {
    try {
      LinkedList<Class> types = new LinkedList<Class>();

      // Separators become spaces for the tokenizer; class names hold no spaces, so each token
      // names one class.
      StringTokenizer tok = new StringTokenizer(istr.readString().replace("$$", " "), " ");

      while(tok.hasMoreTokens()) {
        String type = tok.nextToken();
        types.add(Class.forName(type));

        // Each value is decoded with the class named for it and appended through write(), which
        // also fills the pipe and the size.
        write(readType(istr, Class.forName(type)));
      }

      // list becomes exactly the parsed names, including any whose value came back null and so was
      // not recorded by write().
      list = types;
    } catch (Exception e) { RUtil.except(e); }
  }

  /*
   * Accumulated size of the objects written since the last reset.
   */

  public int streamSize() {
    return size;
  }
}
