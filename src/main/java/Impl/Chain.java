package Impl;

public class Chain {
  public Chain() {
  }

  /** Approximates pi by integrating 4/(1+x^2) over [0,1] with n intervals (midpoint rule). */
  public double calcPI(int n) {
    double w = 1.0 / n;
    return w * PiSimple.calc(w, 1, n);
  }
}
