package _default;

import CTL.Env;
import CTL.Logger;

/** The locator of the global namespace; the String constructor names another resource file. */
public class CTL_LocatorCTLI extends Resourcery.CTL_LocatorCTLI {

    public CTL_LocatorCTLI() {
    }

    public CTL_LocatorCTLI(String file) {
        // This file replaces locs.txt as the one get() parses.
        this.file = file;
    }

    public void moo(Integer arg) {
        Env.log.msg(Logger.DBG, "moo(" + arg + ")");
    }
}
