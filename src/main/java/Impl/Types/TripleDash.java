/*
 * Holds three doubles and serialises them for CTL as x, y, z in that order. read and write must
 * keep the same order, so a new field has to be added to both at the same position.
 */
package Impl.Types;

import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;
import CTL.Types.CTLException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/** A triple of doubles, sent by value. */
public class TripleDash implements Writable {
  private double x;
  private double y;
  private double z;

  public TripleDash(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public double x() {
    return x;
  }

  public double y() {
    return y;
  }

  public double z() {
    return z;
  }

  /**
   * e.g. (1.0, 2.0, 3.0).
   */
  public String toString() {
    return "(" + x + ", " + y + ", " + z + ")";
  }

  /**
   * Overwrites all three fields in place from the stream.
   */
  public void read(SerialIn in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
    this.x = in.readDouble();
    this.y = in.readDouble();
    this.z = in.readDouble();
  }

  public void write(SerialOut out) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
    out.writeDouble(this.x);
    out.writeDouble(this.y);
    out.writeDouble(this.z);
  }
}
