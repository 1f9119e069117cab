package Impl;

import Impl.Types.TripleDash;

import java.util.LinkedList;

public class EvCalc {
  public EvCalc() {
  }

  /** Product of both arguments. */
  public int barfoo(int bar, int foo) {
    return bar * foo;
  }

  /** Sum of the three components. */
  public double futzi(TripleDash a1) {
    return a1.x() + a1.y() + a1.z();
  }

  /** Sends the triple back. */
  public TripleDash send(TripleDash a1) {
    return a1;
  }

  /** Last element of the list; null for an empty list. */
  public String last(LinkedList<String> it) {
    return it == null || it.isEmpty() ? null : it.getLast();
  }
}
