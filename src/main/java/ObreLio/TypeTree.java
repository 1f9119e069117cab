/*
 * Builds a tree from a class and its type arguments, either from Class objects or by parsing text,
 * and prints it back in the same angle-bracket form. The text parser walks the string with a
 * shared one-element position array, so each nested call moves the same cursor its caller goes on
 * from.
 */
package ObreLio;

import java.lang.reflect.Array;
import java.util.LinkedList;

/**
 * A type together with its type arguments, e.g. java.util.LinkedList<java.lang.String>.
 */
public class TypeTree {
  private Class type;
  private TypeTree[] args;

  public TypeTree(Class type) {
    this(type, new LinkedList<TypeTree>());
  }

  /** types[0] is the raw type, the others are its type arguments. */
  public TypeTree(Class... types) {
    this(types[0], new LinkedList<TypeTree>());
    args = new TypeTree[types.length - 1];
    for (int i = 1; i < types.length; ++i) {
      args[i-1] = new TypeTree(types[i]);
    }
  }

  public TypeTree(Class type, LinkedList<TypeTree> params) {
    this.type = type;
    this.args = params.toArray(new TypeTree[0]);
  }

  /** Parses name['<'tree{','tree}'>'], e.g. "LinkedList<String>". */
  public TypeTree(String text) throws ClassNotFoundException {
    // Spaces are removed first, so "Map<String, Integer>" parses like "Map<String,Integer>".
    this(text.replace(" ", ""), new int[1]);
  }

  private TypeTree(String s, int[] pos) throws ClassNotFoundException {
    int start = pos[0];
    while (pos[0] < s.length() && "<,>".indexOf(s.charAt(pos[0])) < 0) pos[0]++;
    type = forName(s.substring(start, pos[0]));
    LinkedList<TypeTree> list = new LinkedList<TypeTree>();
    if (pos[0] < s.length() && s.charAt(pos[0]) == '<') {
      // Each pass skips the < or comma and parses one argument; the loop stops at the closing >,
      // which the step after it skips, so "Map<String,List<Integer>>" gives Map with children
      // String and List<Integer>.
      do {
        pos[0]++;
        list.add(new TypeTree(s, pos));
      } while (s.charAt(pos[0]) == ',');
      pos[0]++;
    }
    args = list.toArray(new TypeTree[0]);
  }

  private static Class forName(String name) throws ClassNotFoundException {
    // Strips one [] at a time and takes the class of a zero-length array of the inner type, so
    // int[][] resolves to the class of int[][].
    if (name.endsWith("[]")) {
      return Array.newInstance(forName(name.substring(0, name.length()-2)), 0).getClass();
    }
    for (Class p : new Class[] {boolean.class, byte.class, char.class, short.class,
                                int.class, long.class, float.class, double.class, void.class}) {
      if (p.getName().equals(name)) return p;
    }
    // A bare name is tried as given, then in java.lang and java.util, so String and LinkedList
    // resolve without a package.
    for (String prefix : new String[] {"", "java.lang.", "java.util."}) {
      try {
        return Class.forName(prefix + name);
      } catch (ClassNotFoundException e) {
        // try the next package
      }
    }
    throw new ClassNotFoundException(name);
  }

  public Class getType() { return type; }

  public TypeTree[] getTypeArray() { return args; }

  @Override
  public String toString() {
    // e.g. java.util.LinkedList<java.lang.String>; nested trees print through their own toString.
    StringBuffer buf = new StringBuffer(type.getTypeName());
    for (int i = 0; i < args.length; ++i) {
      buf.append((i == 0 ? "<" : ", ") + args[i]);
    }
    if (args.length > 0) buf.append(">");
    return buf.toString();
  }
}
