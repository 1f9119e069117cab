/*
 * Wraps one int that callers can change through set and serialises it for CTL as a single int.
 * read replaces the held value with the int that write sent.
 */
package Impl.Types;

import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;
import CTL.Types.CTLException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/** A mutable holder of an int, sent by value. */
public class MyRef implements Writable {
  private int value;

  public MyRef(int value) {
    this.value = value;
  }

  public int get() {
    return value;
  }

  public void set(int value) {
    this.value = value;
  }

  /**
   * e.g. a value of 5 prints as MyRef(5).
   */
  public String toString() {
    return "MyRef(" + value + ")";
  }

  public void read(SerialIn in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
    this.value = in.readInt();
  }

  public void write(SerialOut out) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
    out.writeInt(this.value);
  }
}
