package Support;

import CTL.CCompat.AnyObj;
import CTL.Types.Location;

import _default.AddCI;
import _default.CTL_Registry;

/** Small clients for the tests: add | regist <name> <location> | get <name>. */
public class Clients {

    public static void main(String[] args) {
        if (args[0].equals("add")) System.out.println("add(3, 4) = " + new AddCI().add(3, 4));
        if (args[0].equals("regist")) new CTL_Registry().regist(args[1], new AnyObj(0), new Location(args[2]));
        if (args[0].equals("get")) System.out.println("get = " + new CTL_Registry().get(args[1], new AnyObj(0)));
    }
}
