package Support;

import CTL.CCompat.AnyObj;
import CTL.Types.Location;

import _default.AddCI;
import _default.CTL_Registry;

/** Small clients for the tests: add | regist <name> <location> | get <name> [<registry location> [<table>]] | locate <locator location>. */
public class Clients {

    /**
     * Each check is independent, not else-chained. An unknown command prints nothing, and no
     * arguments at all throws ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) {
        if (args[0].equals("add")) System.out.println("add(3, 4) = " + new AddCI().add(3, 4));
        if (args[0].equals("regist")) new CTL_Registry().regist(args[1], new AnyObj(0), new Location(args[2]));
        if (args[0].equals("get")) System.out.println("get = " + registry(args).get(args[1], new AnyObj(0)));
        if (args[0].equals("locate")) {
            CTL.Process p = new CTL.Process(new Location(args[1]));
            // The three locators are the galroVan one, the _default one and the _default one with
            // table other.txt, joined by " | ".
            System.out.println(new galroVan.CTL_Locator(p).get("Impl.Hello", new AnyObj(0)) + " | " + new _default.CTL_Locator(p).get("Impl.Hello", new AnyObj(0))
                               + " | " + new _default.CTL_Locator(p, "other.txt").get("Impl.Hello", new AnyObj(0)));
        }
    }

    /** The registry of locs.txt, or the one at the given location (and table). */
    private static CTL_Registry registry(String[] args) {
        // Two arguments use locs.txt, three give a process, and four add a table name.
        if (args.length == 2) return new CTL_Registry();
        CTL.Process p = new CTL.Process(new Location(args[2]));
        return args.length == 3 ? new CTL_Registry(p) : new CTL_Registry(p, args[3]);
    }
}
