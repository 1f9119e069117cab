package Resourcery;

import CTL.CCompat.AnyObj;
import CTL.Env;
import CTL.Logger;
import CTL.Types.Location;

import java.util.LinkedList;

/** Locates a resource for a class: the first location of its resource file (locs.txt of the working directory). */
public class CTL_LocatorCTLI {

    /**
     * Relative to the working directory. Subclasses may name another file.
     */
    protected String file = "locs.txt";

    public CTL_LocatorCTLI() {
    }

    /** The location that serves the class name, null when the resource file names none. */
    public Location get(String name, AnyObj obj) {
        // A file that parses to null or to no locations makes get() return null.
        LinkedList<Location> locs = Location.parseFile(file);
        Location loc = locs == null || locs.isEmpty() ? null : locs.getFirst();

        Env.log.msg(Logger.DBG, "Located " + name + " at " + loc + ".");
        return loc;
    }
}
