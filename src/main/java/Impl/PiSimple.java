package Impl;

/**
 * This is a straight-forward implementation of numerical
 * integration.
 */
public class PiSimple {
  public static double calc(double w, int j, int iterations) {
    double sum = 0.0;
    for (int i = j; i < j + iterations; ++i) {
      double x = w * (i - 0.5);
      sum += 4.0 / (1.0 + x * x);
    }
    return sum;
  }
}
