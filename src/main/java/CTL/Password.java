package CTL;

import java.io.Console;

public class Password {

    /** Reads a password from the console without echo; null without a console. */
    public static String prompt(){
        Console con = System.console();
        if (con == null) return null;

        char[] pass = con.readPassword("Password: ");
        return pass == null ? null : new String(pass);
    }
}
