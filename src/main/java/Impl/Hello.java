package Impl;

/** The smallest component: one method returning a greeting. */
public class Hello {
  public Hello() {
  }

  public String sayHello() {
    return "Hello World!";
  }
}
