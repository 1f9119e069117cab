package CodeGen;

import java.lang.reflect.Constructor;

/** One public constructor of the implementation class */
class Konstruktor {
    private final Constructor c;

    Konstruktor(Constructor c) {
        this.c = c;
        }

    /** parameter list including the closing parenthesis */
    String params() {
        return Gen.params(c.getGenericParameterTypes());
        }

    /** number of parameters */
    int len() {
        return c.getParameterTypes().length;
        }
}
