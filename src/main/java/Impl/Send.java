package Impl;

/** Transport test for primitive arrays: every array comes back as it was sent (null for an empty one). */
public class Send {
  public Send() {
  }

  public short[] send(short[] y) {
    return y;
  }

  public boolean[] send(boolean[] y) {
    return y;
  }

  public byte[] send(byte[] y) {
    return y;
  }

  public char[] send(char[] y) {
    return y;
  }

  public double[] send(double[] y) {
    return y;
  }

  public float[] send(float[] y) {
    return y;
  }

  public int[] send(int[] y) {
    return y;
  }

  public long[] send(long[] y) {
    return y;
  }
}
