/*
 * Wraps a reflected method and reports its name, static flag, declaring class, generic parameter
 * and return types and per-parameter annotations, and renders it as a signature string.
 */
package ObreLio;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class MethodInfo {
  private Method m;

  public MethodInfo(Method m) {
    this.m = m;
  }

  /**
   * Adds a newline after the full generic signature.
   */
  @Override
  public String toString() { return m.toGenericString() + "\n"; }

  /**
   * Builds "ret name(p1, p2)" from generic type names, e.g. java.util.List<java.lang.String>
   * get(int); params() is called again on each pass of the loop.
   */
  public String toSimpleString() {
    StringBuffer buf = new StringBuffer(returnsT() + " " + name() + "(");
    for (int i = 0; i < params().length; ++i) {
      buf.append((i > 0 ? ", " : "") + params()[i].getTypeName());
    }
    return buf.append(")").toString();
  }

  public boolean isStatic() { return Modifier.isStatic(m.getModifiers()); }

  public Class _class() { return m.getDeclaringClass(); }

  public String name() { return m.getName(); }

  public Type[] params() { return m.getGenericParameterTypes(); }

  public Class[] getParams() { return m.getParameterTypes(); }

  public Annotation[] getParamAnot(int k) { return m.getParameterAnnotations()[k]; }

  public String returnsT() { return m.getGenericReturnType().getTypeName(); }

  /**
   * Uses the erased return class, while returnsT keeps the generic arguments.
   */
  public ClassInfo returns() { return new ClassInfo(m.getReturnType()); }
}
