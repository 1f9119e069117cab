package Impl;

import Impl.Types.MyRef;

/** Emulated call by reference: the argument is modified and sent back. */
public class CallByReference {
  public CallByReference() {
  }

  /** Increments the value held by ref and returns ref. */
  public MyRef test(MyRef ref) {
    ref.set(ref.get() + 1);
    return ref;
  }
}
