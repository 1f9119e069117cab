package ObreLio;

public class ByteCode {

  /** Replaces every match of regex (Java replacement syntax). */
  public static String sed(String s, String regex, String replacement) {
    return s.replaceAll(regex, replacement);
  }

  /** Whole-string match of String.valueOf(s). */
  public static boolean matches(Object s, String regex) {
    return String.valueOf(s).matches(regex);
  }
}
