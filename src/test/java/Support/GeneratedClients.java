package Support;

import CTL.Types.Location;

import galroVan.HelloCI;
import galroVan.MatheCI;

/** Calls Hello and Mathe through their client interfaces at the location given as argument. */
public class GeneratedClients {

    public static void main(String[] args) {
        CTL.Process p = new CTL.Process(new Location(args[0]));
        HelloCI.use(p);
        MatheCI.use(p);
        MatheCI m = new MatheCI("x", true);
        System.out.println(new HelloCI().sayHello() + " " + MatheCI.foobar() + " " + m.getFoo() + " " + m.add(3, 4));
        m.setFoo("y");
        System.out.println(m.getFoo() + " " + m.mul(3, 4) + " " + m.div(7, 2) + " " + m.sub(3, 4) + " " + m.add_a(new int[] { 1, 2, 3 })
                           + " " + m.log(Math.E) + " " + m.log(1f) + " " + m.loglog(new Impl.Types.DoubleDash(Math.E, 1)));
    }
}
