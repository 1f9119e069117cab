/*
 * Computes pi by numerical integration, split into chunks of step terms that are spread over the
 * processes listed in locs.txt. Each chunk goes to the first location able to take it. A remote
 * location without a pending result gets an asynchronous calc_rr, while a local one computes the
 * chunk in place. Finished remote results are added as the scan passes them, and any still pending
 * are waited for at the end. The total is then scaled by w.
 */
package Example;

import CTL.Timer;
import CTL.Types.Location;
import CTL.rResult;

import java.util.LinkedList;

import galroVan.PiSimpleCI;

public class Client14 {
  private static final boolean no_rr = false;
  public static int iterations = 100000000;
  public static int step = 100000;

  public static void main(String[] args) {
    Timer t = new Timer();
    Timer t_init = new Timer();
    int iter = 0;
    // Width of one step. With 100000000 iterations and a step of 100000, w is 1e-8 and there are
    // 1000 chunks.
    double w = 1.0 / iterations;
    double sum = 0.0;
    LinkedList<Location> locs = Location.parseFile("locs.txt");
    CTL.Process[] proc = new CTL.Process[locs.size()];
    for (int i = 0; i < locs.size(); i++) {
      proc[i] = new CTL.Process(locs.get(i));
    }
    rResult[] res;
    if (no_rr) {
      res = null;
    } else {
      res = new rResult[locs.size()];
    }
    t_init.stop();
    for (int i = 0; i < iterations; i += step) {
      boolean spawned = false;
      while (!spawned) {
        for (int j = 0; j < locs.size(); j++) {
          if (no_rr) {
            if (!locs.get(j).isLocal() && !spawned) {
              PiSimpleCI.use(proc[j]);
              PiSimpleCI.calc(w, i, step);
              iter += step;
              spawned = true;
            }
          } else {
            if (res[j] == null) {
              if (!locs.get(j).isLocal() && !spawned) {
                PiSimpleCI.use(proc[j]);
                res[j] = PiSimpleCI.calc_rr(w, i, step);
                spawned = true;
              }
            } else if (res[j].received()) {
              // The chunk's sum is read from the last element of the result.
              sum += res[j].doubleValue(res[j].length()-1);
              res[j] = null;
              iter += step;
            }
          }
          if (locs.get(j).isLocal() && !spawned) {   // location is local
            PiSimpleCI.use(proc[j]);
            sum += PiSimpleCI.calc(w, i, step);
            spawned = true;
            iter += step;
          }
        }
      }
    }
    if (!no_rr) {
      /* Wait for the processing to complete. */
      for (int i = 0; i < locs.size(); i++) {
        if (res[i] != null) {
          while (!res[i].received()) {
            //nothing
          }
          sum += res[i].doubleValue(res[i].length()-1);
          iter += step;
        }
      }
    }
    sum = w * sum;
    t.stop();
    System.out.println("Pi = "+sum+"\t("+t+" sec [init: "+t_init+"]; "+iter+
                       " iterations)");
  }
}
