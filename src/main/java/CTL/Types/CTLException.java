/*
 * A checked exception that carries only a message; getMsg returns the same text as getMessage.
 */
package CTL.Types;

public class CTLException extends Exception {

    public CTLException(String msg) {
        super(msg);
    }

    public String getMsg() {
        return getMessage();
    }
}
