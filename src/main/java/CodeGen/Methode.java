package CodeGen;

import CTL.Annotate.const_;
import CTL.Annotate.dont;

import ObreLio.ClassInfo;
import ObreLio.MethodInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** One public method of the implementation class */
class Methode {
    private final Method m;
    private final ClassInfo cinfo;

    Methode(Method m, ClassInfo cinfo) {
        this.m = m;
        this.cinfo = cinfo;
        }

    /** declared by the class itself */
    boolean here() {
        return m.getDeclaringClass() == cinfo._class();
        }

    boolean dont() {
        return m.isAnnotationPresent(dont.class);
        }

    boolean isVoid() {
        return m.getReturnType() == void.class;
        }

    boolean isStatic() {
        return Modifier.isStatic(m.getModifiers());
        }

    /** declares checked or unchecked exceptions */
    boolean throwing() {
        return m.getExceptionTypes().length > 0;
        }

    /** head of a wrapper up to and including the parameter list */
    String head(boolean rr) {
        return modifiers()+(rr?"rResult":returns())+" "+name()+(rr?"_rr":"")+" ("+params();
        }

    String name() {
        return m.getName();
        }

    int len() {
        return m.getParameterTypes().length;
        }

    /** erased return type */
    String returns() {
        return Gen.src(m.getReturnType());
        }

    /** generic return type */
    String returnsT() {
        return Gen.src(m.getGenericReturnType());
        }

    String modifiers() {
        return isStatic() ? "public static " : "public ";
        }

    String params() {
        return Gen.params(m.getGenericParameterTypes());
        }

    MethodInfo minfo() {
        return new MethodInfo(m);
        }

    /** no parameters are sent back */
    boolean _const() {
        return cinfo.isAnot(const_.class);
        }
}
