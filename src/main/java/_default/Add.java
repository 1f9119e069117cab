/*
 * Adds two boxed integers by unboxing them, so a null argument throws.
 */
package _default;

public class Add {
  public Add() {
  }

  public int add(Integer arg0, Integer arg1) {
    return arg0 + arg1;
  }
}
