package Impl;

import Impl.Types.DoubleDash;

/** Integer arithmetic, logarithms and a String property foo. */
public class Mathe {
  private String foo;

  public Mathe() {
  }

  /** @param name initial value of foo */
  public Mathe(String name) {
    this.foo = name;
  }

  /** @param name initial value of foo
   *  @param transversal not used */
  public Mathe(String name, boolean transversal) {
    this(name);
  }

  public static String foobar() {
    return "foobar";
  }

  public int add(Integer left, Integer right) {
    return left + right;
  }

  public String getFoo() {
    return foo;
  }

  public void setFoo(String s) {
    this.foo = s;
  }

  public int mul(int a, int b) {
    return a * b;
  }

  public int div(int a, int b) {
    return a / b;
  }

  public int sub(int a, int b) {
    return a - b;
  }

  /** Log-log transform of a point: (ln x, ln y). */
  public DoubleDash loglog(DoubleDash value) {
    return new DoubleDash(Math.log(value.x()), Math.log(value.y()));
  }

  /** Sum of the elements; null gives 0. */
  public int add_a(int[] value) {
    int sum = 0;
    if (value != null) {
      for (int v : value) sum += v;
    }
    return sum;
  }

  /** Natural logarithm. */
  public double log(double d) {
    return Math.log(d);
  }

  public float log(float f) {
    return (float) Math.log(f);
  }
}
