package Impl;

import CTL.CCompat.AnyObj;

/** Sinks: each method prints the value it receives. */
public class Anything {
  public Anything() {
  }

  /**
   * value is printed through its toString().
   */
  public void foo0(AnyObj value) {
    System.out.println("foo0: " + value);
  }

  public void foo1(int value) {
    System.out.println("foo1: " + value);
  }
}
