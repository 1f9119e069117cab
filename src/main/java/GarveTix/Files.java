/*
 * Small file helpers: read a whole text file, write a string to a file, make a directory or exit,
 * and run ln or chmod through Process.exec with errors ignored.
 */
package GarveTix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Files {
  public static String readAll(String fname) throws IOException {
    StringBuffer ret = new StringBuffer();
    BufferedReader inp = null;
    try {
      inp = new BufferedReader(new FileReader(fname));
      String buf = null;
      // buf is null on the first pass, so nothing is appended until a line is read. Every line
      // gets a trailing newline, so a one-line file without one still returns text ending in \n.
      do {
        if (buf != null) {
          ret.append(buf+"\n");
        }
        buf = inp.readLine();
      } while (buf != null);
    } catch (Exception e) {
      throw e;
    } finally {
      if (inp != null) {
        try {
          inp.close();
        } catch (Exception e) {
        }
      }
    }
    return ret.toString();
  }

  public static void writeAll(String fname, String content) throws IOException {
    BufferedWriter out = null;
    try {
      out = new BufferedWriter(new FileWriter(fname));
      out.write(content);
    } catch (Exception e) {
      throw e;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (Exception e) {
          throw e;
        }
      }
    }
  }

  public static void mkdirOrDie(String dirname) {
    // mkdir returns false if the directory already exists or cannot be made, and either case exits
    // with status 20.
    if (!new File(dirname).mkdir()) {
      System.out.println(dirname+": Could not create directory.");
      System.exit(20);
    }
  }

  public static void symlink(String src, String dest) {
    try {
      Process.exec("ln -s "+src+" "+dest);
    } catch (Exception e) {
    }
  }

  public static void changePermissions(String perms, String fname) {
    try {
      Process.exec("chmod "+perms+" "+fname);
    } catch (Exception e) {
    }
  }

  public static void main(String[] args) throws IOException {
    writeAll("/tmp/test", readAll("data/test.tmpl"));
  }
}
