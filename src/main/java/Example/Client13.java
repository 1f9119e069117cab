/*
 * Starts two processes from the first two entries of locs.txt and makes one object on each. It
 * issues one call to each object and busy-waits until both results arrive. Four times are printed:
 * the whole run, process setup, call to result, and issuing the two calls alone.
 */
package Example;

import CTL.Timer;
import CTL.Types.Location;
import CTL.rResult;

import java.util.LinkedList;

import galroVan.CTestCI;
import galroVan.EvCalcCI;

public class Client13 {
  public static void main(String[] args) {
    Timer all = new Timer();
    LinkedList<Location> locs = Location.parseFile("locs.txt");
    if (locs.size() < 2) {
      throw new RuntimeException
        ("Example.Client13 needs at least 2 valid locations.");
    }
    CTL.Process proc1 = new CTL.Process(locs.get(0));
    CTL.Process proc2 = new CTL.Process(locs.get(1));
    String procs = Timer.timestr(all.elapsed());
    CTestCI.use(proc1);
    CTestCI test1 = new CTestCI();
    EvCalcCI.use(proc2);
    EvCalcCI test2 = new EvCalcCI();
    Timer t = new Timer();
    rResult rr1 = test1.add_rr(3, 4);
    rResult rr2 = test2.barfoo_rr(4, 7);
    String calls = Timer.timestr(t.elapsed());
    // Spins without sleeping until both results report received.
    while (!rr1.received() || !rr2.received()) {
      // nop
    }
    t.stop();
    all.stop();
    System.out.println
      ("Elapsed time (in seconds): "+all+"/"+procs+"/"+t+"/"+calls);

    System.out.println("test1.add(3, 4) = " + rr1.value());
    System.out.println("test2.barfoo(4, 7) = "+ rr2.value());
    System.out.println("Object 1 lives on " + test1.peerID());
    System.out.println("Object 2 lives on " + test2.peerID());
  }
}
