/*
 * Holds two doubles and serialises them for CTL as x, then y. read must take them in the order
 * write sends them, so the wire layout is exactly two doubles.
 */
package Impl.Types;

import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;
import CTL.Types.CTLException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/** A pair of doubles, sent by value. */
public class DoubleDash implements Writable {
  private double x;
  private double y;

  public DoubleDash(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double x() {
    return x;
  }

  public double y() {
    return y;
  }

  /**
   * e.g. x 1 and y 2 print as (1.0, 2.0).
   */
  public String toString() {
    return "(" + x + ", " + y + ")";
  }

  /**
   * Fills an existing instance from the stream, overwriting both fields.
   */
  public void read(SerialIn in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
    this.x = in.readDouble();
    this.y = in.readDouble();
  }

  public void write(SerialOut out) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
    out.writeDouble(this.x);
    out.writeDouble(this.y);
  }
}
