/*
 * Offers a static run that returns a fixed completion message.
 */
package Impl;

public class Application {
  public Application() {
  }

  public static String run() {
    return "Application finished.";
  }
}
