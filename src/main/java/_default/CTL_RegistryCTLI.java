/*
 * Each instance binds at construction to one shared static map chosen by name, so instances built
 * with the same name see the same entries. The no-argument constructor delegates with a fixed
 * name.
 */
package _default;

import CTL.CCompat.AnyObj;
import CTL.Types.Location;

import java.util.HashMap;

/** Keeps name -> Location for all clients of this process; the String constructor names a separate table. */
public class CTL_RegistryCTLI {

    private static HashMap<String, HashMap<String, Location>> tables = new HashMap<String, HashMap<String, Location>>();

    private HashMap<String, Location> table;

    public CTL_RegistryCTLI() {
        this("");
    }

    public CTL_RegistryCTLI(String name) {
        // Locking tables makes lookup and creation one step, so two instances created at once with
        // a new name still share one map.
        synchronized (tables) {
            table = tables.computeIfAbsent(name, k -> new HashMap<String, Location>());
        }
    }

    public Location get(String name, AnyObj obj) {
        // Locked on the per-name map, which other instances may use at the same time; get gives
        // null for an unregistered name, and regist replaces an earlier location.
        synchronized (table) {
            return table.get(name);
        }
    }

    public void regist(String name, AnyObj obj, Location loc) {
        synchronized (table) {
            table.put(name, loc);
        }
    }
}
