package CTL;

/** Writes the messages up to the level of the system property CTL.log to stderr (default 1: none; 2 errors, 5 and 7 debug). */
public class Logger {

    public static final int ERR  = 2;
    public static final int DBG  = 5;
    public static final int DBG2 = 7;

    private String name;

    private int level = Integer.getInteger("CTL.log", 1);

    public Logger(String name){ this.name = name; }

    public void msg(int level, String text){
        if (level <= this.level) System.err.println(name + "[" + level + "]: " + text);
    }
}
