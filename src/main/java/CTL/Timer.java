package CTL;

/** Measures the time since its creation. */
public class Timer {

    private long start = System.nanoTime();

    /**
     * -1 means still running. stop() stores a value of 0 or more.
     */
    private double stopped = -1;

    /** Elapsed seconds so far; the timer goes on. */
    public double elapsed(){ return stopped >= 0 ? stopped : (System.nanoTime() - start) / 1e9; }

    /** Freezes the elapsed time. */
    public double stop(){ stopped = elapsed(); return stopped; }

    /**
     * Three decimals in the default locale, e.g. 1.23456 gives "1.235".
     */
    public static String timestr(double sec){ return String.format("%.3f", sec); }

    public String toString(){ return timestr(elapsed()); }
}
