package Impl;

import Impl.Types.DoubleDash;

/** Array transport test: every array comes back as it was sent (null for an empty one). */
public class EvilArrayTest {
  public EvilArrayTest() {
  }

  /**
   * Each method returns its argument, so any change comes from transport alone.
   */
  public String[] foo2(String[] s) {
    return s;
  }

  public int[] foo1(int[] s) {
    return s;
  }

  public DoubleDash[] foo3(DoubleDash[] s) {
    return s;
  }
}
