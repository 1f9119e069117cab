/*
 * Creates a HelloCI and prints the string its sayHello returns.
 */
package Example;

import galroVan.HelloCI;

public class Client3 {
  public static void main(String[] args) {
    HelloCI hello = new HelloCI();
    System.out.println(hello.sayHello());
  }
}
