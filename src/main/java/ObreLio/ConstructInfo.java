/*
 * Wraps a reflected constructor and exposes its generic parameter types and the annotations on the
 * parameter at a zero-based index.
 */
package ObreLio;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;

public class ConstructInfo {
  private Constructor c;

  public ConstructInfo(Constructor c) {
    this.c = c;
  }

  public Constructor c() { return c; }

  public Type[] params() { return c.getGenericParameterTypes(); }

  public Annotation[] getParamAnot(int i) { return c.getParameterAnnotations()[i]; }
}
