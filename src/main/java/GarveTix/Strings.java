/*
 * Copies varargs strings, in argument order, into a new LinkedList; main prints a three-element
 * sample list.
 */
package GarveTix;

import java.util.LinkedList;

public class Strings {

  public static LinkedList<String> strList(String... args) {
    LinkedList<String> ret = new LinkedList<String>();
    for (String str : args) {
      ret.add(str);
    }
    return ret;
  }


  public static void main(String[] args) {
    System.out.println(strList("foo", "bar", "moo"));
  }

}
