/*
 * Maps Java type names to the short keys that pick readers and writers, converts JVM array
 * descriptors to source names, produces default values and class literals as code text, and turns
 * boxed Object arrays into typed arrays. KEYS and CLASSES are parallel arrays, and CODES follows
 * the first eight entries of CLASSES, so all three must be edited together.
 */
package ObreLio;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.StringTokenizer;

/**
 * Reflection helpers: the reader/writer key scheme, type-name conversions and array converters.
 */
public class Refl {
  // keys[i][0] is the key of CLASSES[i]; the others are names converted to it
  private static final String[][] KEYS = {
    {"Boolean", "boolean", "java.lang.Boolean"}, {"Byte", "byte", "java.lang.Byte"},
    {"Char", "char", "java.lang.Character"}, {"Short", "short", "java.lang.Short"},
    {"Int", "int", "java.lang.Integer"}, {"Long", "long", "java.lang.Long"},
    {"Float", "float", "java.lang.Float"}, {"Double", "double", "java.lang.Double"},
    {"String", "java.lang.String"}, {"Object", "java.lang.Object"}, {"Array"}};
  /**
   * Array and Object both map to Object.class, so getClass gives Object for either key.
   */
  private static final Class[] CLASSES = {boolean.class, byte.class, char.class, short.class,
    int.class, long.class, float.class, double.class, String.class, Object.class, Object.class};
  // JVM codes of the primitives, in the order of CLASSES
  private static final String CODES = "ZBCSIJFD";

  /**
   * A name ending in [] becomes Array; otherwise the first row holding the name gives its key, so
   * int and java.lang.Integer both give Int, and an unknown name comes back unchanged.
   */
  public static String convert(String type) {
    if (type.endsWith("[]")) return "Array";
    for (String[] k : KEYS) {
      for (String name : k) {
        if (name.equals(type)) return k[0];
      }
    }
    return type;
  }

  /**
   * A parameterised type is reduced to its raw class. A class keeps the key from its getName only
   * if that key is known, else it gets its canonical name, e.g. List<String> gives java.util.List.
   * Array classes have names like [I, which do not end in [], so they get the canonical name
   * int[].
   */
  public static String convert(Type t) {
    if (t instanceof ParameterizedType) t = ((ParameterizedType) t).getRawType();
    if (!(t instanceof Class)) return t.getTypeName();
    String key = convert(((Class) t).getName());
    return getClass(key) != null ? key : ((Class) t).getCanonicalName();
  }

  /**
   * Linear search of the first column; any name that is not a key gives null.
   */
  public static Class getClass(String key) {
    for (int i = 0; i < KEYS.length; ++i) {
      if (KEYS[i][0].equals(key)) return CLASSES[i];
    }
    return null;
  }

  /** "[I" -> "int[]", "[Ljava.lang.String;" -> "java.lang.String[]" */
  public static String type(String name) {
    return name.charAt(0) == '[' ? arrayType(name) + "[]" : name;
  }

  /** "[I" -> "int", "[[I" -> "int[]", "[Ljava.lang.String;" -> "java.lang.String" */
  public static String arrayType(String name) {
    String c = name.substring(1);
    if (c.charAt(0) == '[') return type(c);
    // A one-letter descriptor is a primitive found by its position in CODES, e.g. J sits at index
    // 5 and gives long.
    if (c.length() == 1) return CLASSES[CODES.indexOf(c)].getName();
    // Strips the leading L and the trailing ; of an object descriptor.
    return c.substring(1, c.length() - 1);
  }

  /**
   * Returns code text for a placeholder: false for boolean, the wrapper's MIN_VALUE for byte,
   * char, short, int and long, NaN for float and double, and null otherwise. For example int gives
   * java.lang.Integer.MIN_VALUE; the loop starts at 1 because boolean is handled before it.
   */
  public static String defaultVal(String type) {
    Class[] wrappers = {Boolean.class, Byte.class, Character.class, Short.class,
                        Integer.class, Long.class, Float.class, Double.class};
    if (type.equals("boolean")) return "false";
    for (int i = 1; i < wrappers.length; ++i) {
      if (CLASSES[i].getName().equals(type)) {
        return wrappers[i].getName() + (i < 6 ? ".MIN_VALUE" : ".NaN");
      }
    }
    return "null";
  }

  /** Zero/false for primitives, null otherwise. */
  public static Object defaultVal2(Class c) {
    // A one-element array of a primitive type starts at zero or false, so reading its slot gives
    // the boxed default, and for other classes null. An array type gets a new empty array of its
    // component type instead.
    return c.isArray() ? Array.newInstance(c.getComponentType(), 0) : Array.get(Array.newInstance(c, 1), 0);
  }

  public static String class_(Class c) {
    // Maps void to Void.class and any other class to its canonical name plus .class, e.g.
    // java.lang.String.class.
    return c == void.class ? "Void.class" : c.getCanonicalName() + ".class";
  }

  public static String rtype(Class c) {
    return c.getCanonicalName();
  }

  /**
   * Compares each annotation's toString text exactly, so text must match the form the runtime
   * produces.
   */
  public static boolean hasAnot(String text, Annotation[] a) {
    for (Annotation an : a) {
      if (an.toString().equals(text)) return true;
    }
    return false;
  }

  public static String firstToken(String s, String delims) {
    StringTokenizer tok = new StringTokenizer(s, delims);
    // A string with no token, such as one made only of delimiters, comes back unchanged.
    return tok.hasMoreTokens() ? tok.nextToken() : s;
  }

  public static String lastToken(String s, String delims) {
    // ret is overwritten on each token so the last one wins, e.g. "a.b.c" with "." gives c; a
    // string without tokens comes back whole.
    StringTokenizer tok = new StringTokenizer(s, delims);
    String ret = s;
    while (tok.hasMoreTokens()) ret = tok.nextToken();
    return ret;
  }

  public static boolean hasToken(String s, String delims) {
    // True when s contains any one of the delimiter characters.
    for (int i = 0; i < delims.length(); ++i) {
      if (s.indexOf(delims.charAt(i)) >= 0) return true;
    }
    return false;
  }

  // Object[] of boxed values (as CTLIn reads arrays) -> typed array; typed arrays and null pass
  private static Object toArray(Object o, Class c) {
    // null or an array whose element type is already c is returned as is. Otherwise Array.set
    // unboxes each element, which throws if an element does not fit c.
    if (o == null || o.getClass().getComponentType() == c) return o;
    Object ret = Array.newInstance(c, Array.getLength(o));
    for (int i = 0; i < Array.getLength(o); ++i) Array.set(ret, i, Array.get(o, i));
    return ret;
  }

  /**
   * Each typed helper converts through toArray and casts the result.
   */
  public static boolean[] booleanArray(Object o) { return (boolean[]) toArray(o, boolean.class); }
  public static byte[] byteArray(Object o) { return (byte[]) toArray(o, byte.class); }
  public static char[] charArray(Object o) { return (char[]) toArray(o, char.class); }
  public static short[] shortArray(Object o) { return (short[]) toArray(o, short.class); }
  public static int[] intArray(Object o) { return (int[]) toArray(o, int.class); }
  public static long[] longArray(Object o) { return (long[]) toArray(o, long.class); }
  public static float[] floatArray(Object o) { return (float[]) toArray(o, float.class); }
  public static double[] doubleArray(Object o) { return (double[]) toArray(o, double.class); }
  public static String[] StringArray(Object o) { return (String[]) toArray(o, String.class); }
}
