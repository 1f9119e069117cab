/*
 * Describes where a component runs or is reached: a numeric linkage kind plus optional host, port,
 * user, password, directory path and command. It serializes as its toString() text and is rebuilt
 * by setFromString(), which understands a leading "lib", "host:port dmn", and
 * "[user[:pass]@]host:path/cmd" followed by "tcp" or "pipe". parseFile builds a list of Locations
 * from a text file, one per line, and setPassword passes the stored password to a jsch Session.
 */
package CTL.Types;

import CTL.Comm.SSHv2;
import CTL.Env;
import CTL.Logger;
import CTL.Password;
import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;

import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Location implements Writable {
    /**
     * Linkage codes; linkage2str gives each its text name, and UNDEF or any unlisted code prints
     * as "undef".
     */
    public static final int FILE = 0;
    public static final int SERIAL = 1;
    public static final int MPI = 2;
    public static final int LAM = 3;
    public static final int PVM = 4;
    public static final int THREAD = 5;
    public static final int TCP = 6;
    public static final int LIB = 7;
    public static final int DMN = 8;
    public static final int SSH = 9;
    public static final int PIPE = 10;
    public static final int UNDEF = 63;
    public static final int HTTP = 70;

    protected String cmd;
    protected String path;
    protected String host;
    /**
     * Defaults to -1; the string constructor starts it at 0, tcp and pipe parsing set 22, and dmn
     * parsing takes the given port.
     */
    protected int port = -1;
    public String user;
    private String pass;

    protected int linkage;

    public int linkage() {
        return this.linkage;
    }

    public static String linkage2str(int linkage) {
        switch (linkage) {
            case FILE:
                return "file";
            case SERIAL:
                return "serial";
            case MPI:
                return "mpi";
            case LAM:
                return "lam";
            case PVM:
                return "pvm";
            case THREAD:
                return "thread";
            case TCP:
                return "tcp";
            case LIB:
                return "lib";
            case DMN:
                return "dmn";
            case SSH:
                return "ssh";
            case PIPE:
                return "pipe";
            case HTTP:
                return "http";
            default:
                return "undef";
        }
    }

    public String cmd() {
        return this.cmd;
    }

    public String path() {
        return this.path;
    }

    public boolean hasPassword() {
        if (this.pass == null) {
            return false;
        } else {
            return true;
        }
    }

    public void setPassword(Session sess) {
        // Without a password the session is left unchanged.
        if (this.hasPassword()) {
            sess.setPassword(this.pass);
        }
    }

    public void read(SerialIn in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
        String loc = in.readString();
        this.setFromString(loc);
    }

    public void write(SerialOut out) throws IOException, IllegalAccessException, InvocationTargetException {
        // Written as toString() text, so the user and any password appear in it and the reader's
        // setFromString parses them back.
        out.writeString(toString());
    }

    public Location(String cmd, String path, String host, int port, String user, String pass, int linkage) {
        this.cmd = cmd;
        this.path = path;
        this.host = host;
        this.port = port;
        this.user = user;
        this.pass = pass;
        this.linkage = linkage;
    }

    public Location(String cmd, String path, String host, String user, String pass, int linkage) {
        // Constructors without a port argument use 22.
        this(cmd, path, host, 22, user, pass, linkage);
    }

    public Location(String cmd, String path, String host, String user, String pass) {
        this(cmd, path, host, 22, user, pass, TCP);
    }

    public Location(String cmd, String path, String host, String user, int linkage) {
        // The password is requested interactively through Password.prompt() during construction.
        this(cmd, path, host, 22, user, Password.prompt(), linkage);
    }

    public Location(String host, int port, int linkage) {
        this(null, null, host, port, null, null, linkage);
    }

    public Location(String loc) {
        // Fields start empty with linkage UNDEF; a null, empty or "undef" string leaves them that
        // way.
        this(null, null, null, 0, null, null, UNDEF);
        this.setFromString(loc);
    }

    public boolean isLocal() {
        return this.linkage == LIB ? true : false;
    }

    public void setFromString(String loc) {
        if (loc == null || loc.equals("") || loc.equals("undef")) {
            return;
        }

        Pattern p;

        // Any string beginning with "lib" sets only the linkage to LIB; nothing else is parsed.
        if (loc.startsWith("lib")) {
            this.linkage = LIB;
            return;
        }

        p = Pattern.compile(" ");

        String[] foo = p.split(loc);
        String linktype = "";
        // The last space-separated word is the link type; with no space linktype stays empty, and
        // the string ends at the exception below.
        if (foo.length > 1) {
            linktype = foo[foo.length - 1];
        }
        // foo[0] becomes everything before the final " type", so "u@h:dir/cmd tcp" gives
        // "u@h:dir/cmd".
        foo[0] = loc.substring(0, loc.length() - linktype.length() - 1);

        // "h:4000 dmn" yields host "h" and port 4000; a missing or non-numeric port throws from
        // the array index or from parseInt.
        if (linktype.equals("dmn")) {
            p = Pattern.compile(":");
            String[] bar = p.split(foo[0]);
            this.host = bar[0];
            this.port = Integer.parseInt(bar[1]);

            this.linkage = DMN;

            return;
        } else if (linktype.equals("tcp") || linktype.equals("pipe")) {
            if (linktype.equals("tcp")) {
                this.linkage = TCP;
            } else {
                this.linkage = PIPE;
            }

            p = Pattern.compile("@");
            Matcher m = p.matcher(foo[0]);

            // The part before '@' is the user, optionally followed by ":pass"; with no password
            // given, one is prompted for unless SSHv2 reports a private key.
            if (m.find()) {
                String[] moo = p.split(foo[0]);

                foo[0] = moo[1];

                p = Pattern.compile(":");
                moo = p.split(moo[0]);
                this.user = moo[0];

                if (moo.length > 1) {
                    this.pass = moo[1];
                } else {
                    if (!SSHv2.hasPrivateKey()) {
                        this.pass = Password.prompt();
                    }
                }
            }

            p = Pattern.compile(":");
            String[] bar = p.split(foo[0]);
            this.host = bar[0];
            // tcp and pipe always get port 22, since these strings carry no port.
            this.port = 22;

            p = Pattern.compile("/");
            // Everything after "host:" is the path with the command as its last '/' segment:
            // "dir/sub/cmd" gives path "dir/sub" and cmd "cmd", "/opt/cmd" gives path "/opt", and
            // a lone "cmd" gives an empty path.
            bar[1] = foo[0].substring(bar[0].length() + 1, foo[0].length());
            foo = p.split(bar[1]);
            this.path = "";

            int i;

            if (foo.length > 1) {
                this.path += foo[0];
            }
            for (i = 1; i < foo.length - 1; i++) {
                this.path += "/" + foo[i];
            }

            this.cmd = foo[foo.length - 1];

            return;
        } else {
            // Other link types, such as "ssh", "http" or "file", are not parsed and raise a
            // RuntimeException.
            throw new RuntimeException("Could not parse location string '" + loc + "'.");
        }
    }

    public String toString() {
        StringBuffer ret = new StringBuffer();

        // Builds the text setFromString reads: user "u", host "h", path "dir", cmd "c" with TCP
        // gives "u@h:dir/c tcp", and a DMN host "h" on port 4000 gives "h:4000 dmn".
        if (this.user != null) {
            ret.append(this.user);
            if (this.pass != null) {
                ret.append(":" + this.pass);
            }
            ret.append("@");
        }
        if (this.host != null) {
            ret.append(this.host);
        }
        if (this.path != null) {
            ret.append(":" + this.path);
            if (cmd != null) {
                ret.append("/" + this.cmd);
            }
            ret.append(" ");
        }
        if (this.linkage == DMN) {
            ret.append(":" + this.port + " ");
        }

        ret.append(linkage2str(this.linkage));

        return ret.toString();
    }

    public String host() {
        return this.host;
    }

    public int port() {
        return this.port;
    }

    public static LinkedList<Location> parseFile(String fname) {
        try {
            return parseFile(new File(fname));
        } catch (IOException e) {
            System.out.println(System.getenv("PWD") + "/locs.txt: No such file or directory");
            Env.log.msg(Logger.ERR, "No resources found in '" + fname + "'.");
            Env.log.msg(Logger.DBG, "CWD: " + System.getenv("PWD"));
            return null;
        }
    }

    public static LinkedList<Location> parseFile(File file) throws IOException {
        LinkedList<Location> list = new LinkedList<Location>();

        BufferedReader buf = new BufferedReader(new FileReader(file));
        try {
            while (buf.ready()) {
                String line = buf.readLine();
                // Blank lines and lines starting with '#' are skipped; any other line that fails
                // to parse throws a RuntimeException out of both parseFile overloads.
                if (line.equals("") || line.charAt(0) == '#') {
                    continue;
                } else {
                    list.add(new Location(line));
                }
            }
        } finally {
            buf.close();
        }

        return list;
    }
}
