/*
 * Wraps a reflected Class with the names and lookups that code generation needs. The constructor
 * fixes fqcn, renaming wrapper types to their primitives, and derives the short name. It also
 * orders the public methods so that any carrying sFID sit at the index that annotation gives, and
 * methods() and meth_here() read that order. Other methods turn fqcn into paths, package names and
 * source expressions for the Class object, or answer superclass and interface queries.
 */
package ObreLio;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class ClassInfo {
  private Class klasse;
  private String name;
  private String fqcn;
  private Method[] m_here;
  private Method[] m_ord;

  public ClassInfo(String FQCN) throws ClassNotFoundException {
    this(Class.forName(Refl.firstToken(FQCN, "<")));
    if (Refl.hasToken(FQCN, "<")) {
      String moo = Refl.lastToken(FQCN, "<");
      StringTokenizer tok =
        new StringTokenizer(moo.substring(0, moo.length()-1), ",");
      System.out.println(tok);
    }
  }

  public ClassInfo(Class klasse) {
    this.klasse = klasse;
    fqcn = klasse.getName();
    // Wrapper classes take primitive names. So a ClassInfo for Integer.class has fqcn int, equals
    // one made for int.class, and clstr returns Integer.TYPE for both.
    if (fqcn.equals("java.lang.Boolean")) fqcn = "boolean";
    if (fqcn.equals("java.lang.Byte")) fqcn = "byte";
    if (fqcn.equals("java.lang.Character")) fqcn = "char";
    if (fqcn.equals("java.lang.Double")) fqcn = "double";
    if (fqcn.equals("java.lang.Float")) fqcn = "float";
    if (fqcn.equals("java.lang.Integer")) fqcn = "int";
    if (fqcn.equals("java.lang.Long")) fqcn = "long";
    if (fqcn.equals("java.lang.Short")) fqcn = "short";
    if (fqcn.equals("java.lang.Void")) fqcn = "void";
    if (isArray()) {
      name = arrayType().getCanonicalName() + "[]";
    } else {
      StringTokenizer str = new StringTokenizer(fqcn, ".");
      name = null;
      while (str.hasMoreTokens()) {
        name = str.nextToken();
      }
    }
    m_here = null;
    m_ord = orderMethods(klasse.getMethods());
  }

  private static Method[] orderMethods(Method[] old_m) {
    Method[] ret = new Method[old_m.length];
    // An sFID value of n puts the method at index n-1. Values must lie between 1 and the method
    // count or an index error is thrown, and a repeated value overwrites the earlier method.
    for (int i = 0; i < ret.length; ++i) {
      if (old_m[i].isAnnotationPresent(sFID.class)) {
        short fid = old_m[i].getAnnotation(sFID.class).value();
        ret[fid-1] = old_m[i];
        old_m[i] = null;
      }
    }
    // Methods without sFID are then written into slots still left empty.
    for (int i = 0; i < ret.length; ++i) {
      if (old_m[i] != null) {
        for (int j = 0; j < ret.length; ++j) {
          if (ret[j] == null) {
            ret[j] = old_m[i];
            old_m[i] = null;
          }
        }
      }
    }
    return ret;
  }

  public <C extends Class<? extends Annotation>> boolean isAnot(C klass) {
    return klasse.isAnnotationPresent(klass);
  }

  public String fqcn() { return fqcn; }

  public String fqcncs() {
    return ByteCode.sed(fqcn(), "\\.", "::");
  }

  public static String cncs2java(String name) {
    return ByteCode.sed(name, "::", "\\.");
  }

  public String filename() {
    StringBuffer buf = new StringBuffer();
    StringTokenizer str = new StringTokenizer(fqcn(), ".");
    while (str.hasMoreTokens()) {
      // Dots become slashes and .class ends the last part, so a.b.C gives a/b/C.class.
      buf.append(str.nextToken() + (str.hasMoreTokens()?"/":".class"));
    }
    return buf.toString();
  }

  public String _package() {
    StringBuffer buf = new StringBuffer();
    StringTokenizer tok = new StringTokenizer(fqcn(), ".");
    // Stops before the last token, so a.b.C gives a.b and a name without dots gives an empty
    // string.
    while (tok.countTokens() > 1) {
      buf.append(tok.nextToken()+(tok.countTokens()>1?".":""));
    }
    return buf.toString();
  }

  public String name() { return name; }

  public Class _class() { return klasse; }

  public Method[] methods() { return m_ord; }

  public Method[] meth_here() {
    // The result is cached after the first call. Two passes count and then copy the methods
    // declared by this class itself.
    if (m_here != null) return m_here;
    int num = 0;
    for (int i = 0; i < m_ord.length; ++i) {
      if (m_ord[i].getDeclaringClass().equals(klasse)) num++;
    }
    m_here = new Method[num];
    int j = 0;
    for (int i = 0; i < m_ord.length; ++i) {
      if (m_ord[i].getDeclaringClass().equals(klasse)) {
        m_here[j] = m_ord[i];
        j++;
      }
    }
    return m_here;
  }

  public Constructor[] constructors() { return klasse.getConstructors(); }

  public Class[] interfaces() { return klasse.getInterfaces(); }

  /**
   * Walks up the superclass chain first, then checks only this class's directly listed interfaces
   * by fully qualified name. Interfaces inherited by those interfaces are not searched.
   */
  public boolean implementing(String klass) {
    if (sclass() != null) {
      if (new ClassInfo(sclass()).implementing(klass)) return true;
    }
    for (int i = 0; i < interfaces().length; ++i) {
      if (interfaces()[i].getName().equals(klass)) return true;
    }
    return false;
  }

  public String superclass() {
    return new ClassInfo(klasse.getSuperclass()).name();
  }

  public String fqsuperclass() { return klasse.getSuperclass().getName(); }

  public Class sclass() { return klasse.getSuperclass(); }

  @Override
  public String toString() { return klasse.toString(); }

  public Field[] fields() { return klasse.getDeclaredFields(); }

  public static void dumpMethods(Class klasse) {
    Method[] mm = orderMethods(klasse.getMethods());
    for (int i = 0; i < mm.length; ++i) {
      System.out.print(i + ". " + new MethodInfo(mm[i]));
    }
  }

  public Class arrayType() {
    int i;
    for (i = 0; fqcn.charAt(i) == '['; ++i) {
      // nothing
    }
    if (i > 0) {
      String type = fqcn.substring(i, fqcn.length());
      if (type.equals("Z")) return boolean.class;
      if (type.equals("B")) return byte.class;
      if (type.equals("C")) return char.class;
      if (type.equals("D")) return double.class;
      if (type.equals("F")) return float.class;
      if (type.equals("I")) return int.class;
      if (type.equals("J")) return long.class;
      if (type.equals("S")) return short.class;
      try {
        if (type.charAt(0) == 'L') {
          return Class.forName(fqcn.substring(i+1, fqcn.length()-1));
        }
      }
      catch (ClassNotFoundException e) {
        // nothing
      }
      System.err.println("ERROR: " + type + " .");
    }
    return null;
  }

  public String clstr() {
    if (fqcn.equals("boolean")) return "Boolean.TYPE";
    if (fqcn.equals("byte")) return "Byte.TYPE";
    if (fqcn.equals("char")) return "Character.TYPE";
    if (fqcn.equals("double")) return "Double.TYPE";
    if (fqcn.equals("float")) return "Float.TYPE";
    if (fqcn.equals("int")) return "Integer.TYPE";
    if (fqcn.equals("long")) return "Long.TYPE";
    if (fqcn.equals("short")) return "Short.TYPE";
    if (fqcn.equals("void")) return "Void.class";
    if (klasse.isArray()) {
      StringBuffer buf = new StringBuffer();
      buf.append("(new " + arrayType().getCanonicalName());
      int i;
      for (i = 0; fqcn.charAt(i) == '['; ++i);
      for (int j = 0; j < i; ++j) {
        buf.append("[0]");
      }
      buf.append(").getClass()");
      return buf.toString();
    }
    return fqcn + ".class";
  }

  @Override
  public boolean equals(Object data) {
    if (!(data instanceof ClassInfo)) return false;
    if (!fqcn().equals(((ClassInfo) data).fqcn())) return false;
    return true;
  }

  public boolean isArray() { return klasse.isArray(); }

  public LinkedList<String> methodList() {
    LinkedList<String> ret = new LinkedList<String>();
    for (Method m : methods()) {
      // Keeps only methods declared by this class, in the sFID order.
      if (m.getDeclaringClass() == _class()) {
        ret.add(new MethodInfo(m).toSimpleString());
      }
    }
    return ret;
  }

  public boolean hasMethod(String name) {
    // Matches by name only, so any overload declared here counts.
    for (Method m : meth_here()) {
      if (m.getName().equals(name)) return true;
    }
    return false;
  }

}
