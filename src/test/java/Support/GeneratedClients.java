package Support;

import CTL.Types.Location;

import galroVan.CryptCI;
import galroVan.HelloCI;
import galroVan.MatheCI;
import galroVan.MatheRI;

/** Calls Hello through its client interface at the default location (2nd argument), Mathe and Crypt at the one given as 1st argument. */
public class GeneratedClients {

    public static void main(String[] args) {
        CTL.Process p = new CTL.Process(new Location(args[0])), d = new CTL.Process(new Location(args[1]));
        // Hello and the static Mathe calls go to the second location; m is made explicitly at the
        // first.
        HelloCI.use(d);
        MatheCI.use(d);
        MatheCI m = new MatheCI(p, "x", true);
        // foobar() is static, so it runs at the default set by use(d), not at p.
        System.out.println(new HelloCI().sayHello() + " " + MatheCI.foobar() + " " + m.getFoo() + " " + m.add(3, 4));
        m.setFoo("y");
        System.out.println(m.getFoo() + " " + m.mul(3, 4) + " " + m.div(7, 2) + " " + m.sub(3, 4) + " " + m.add_a(new int[] { 1, 2, 3 })
                           + " " + m.log(Math.E) + " " + m.log(1f) + " " + m.loglog(new Impl.Types.DoubleDash(Math.E, 1)));
        if (p.loc().linkage() != Location.LIB) System.out.println(MatheRI.foobar(p));
        else try {
            // In-process, a null folder throws a RuntimeException whose cause is printed.
            new CryptCI(p, null);
        } catch (RuntimeException e) {
            System.out.println(e.getCause());
        }
    }
}
