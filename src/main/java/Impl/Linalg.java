/*
 * Each public solver turns the Tupel into a matrix with matrix(), builds one commons-math
 * decomposition and passes its solver to solve(), which brings b in with vector() and copies the
 * answer back into a CArray. Nothing is kept between calls. Failures of a decomposition, such as a
 * singular matrix for LU or one that is not symmetric positive definite for Cholesky, come out as
 * commons-math runtime exceptions.
 */
package Impl;

import CTL.CCompat.CArray;
import CTL.Types.CTLException;
import CTL.Types.Tupel;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.CholeskyDecomposition;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RRQRDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Solves A x = b. A matrix is a Tupel of (row count, entries in row-major order).
 * Every method factorises A itself and returns x.
 */
public class Linalg {
  public Linalg() {
  }

  /**
   * LU decomposition with partial pivoting; A must be square.
   */
  public CArray<Double> solve_LU(Tupel<Long, CArray<Double>> LU, CArray<Double> b) {
    return solve(new LUDecomposition(matrix(LU)).getSolver(), b);
  }

  /** Householder QR. */
  public CArray<Double> solve_QR(Tupel<Long, CArray<Double>> QR, CArray<Double> b) {
    return solve(new QRDecomposition(matrix(QR)).getSolver(), b);
  }

  /** Least-squares solution of an over-determined system via QR;
   *  residual (in/out) receives b - A x, as many entries as it has. */
  public CArray<Double> solve_QR_ls(Tupel<Long, CArray<Double>> QR, CArray<Double> b, CArray<Double> residual) {
    RealMatrix a = matrix(QR);
    CArray<Double> x = solve(new QRDecomposition(a).getSolver(), b);
    // The residual r = b - A x uses the original A, e.g. A = [[1],[1]] and b = (1,3) give the
    // least-squares x = (2) and r = (-1, 1).
    RealVector r = vector(b).subtract(a.operate(vector(x)));
    // Only residual.length() entries are copied, so residual must be no longer than b.
    for (int i = 0; i < residual.length(); i++) residual.set(i, r.getEntry(i));
    return x;
  }

  /** QR with column pivoting. */
  public CArray<Double> solve_QRPT(Tupel<Long, CArray<Double>> QR, CArray<Double> b) {
    return solve(new RRQRDecomposition(matrix(QR)).getSolver(), b);
  }

  /**
   * Singular value decomposition; its solver works in the least-squares sense.
   */
  public CArray<Double> solve_SV(Tupel<Long, CArray<Double>> SV, CArray<Double> b) {
    return solve(new SingularValueDecomposition(matrix(SV)).getSolver(), b);
  }

  /** A must be symmetric positive definite. */
  public CArray<Double> solve_cholesky(Tupel<Long, CArray<Double>> CH, CArray<Double> b) {
    return solve(new CholeskyDecomposition(matrix(CH)).getSolver(), b);
  }

  /** Householder transformations (commons-math's QR is Householder based). */
  public CArray<Double> solve_HH(Tupel<Long, CArray<Double>> HH, CArray<Double> b) {
    return solve(new QRDecomposition(matrix(HH)).getSolver(), b);
  }

  /**
   * The new CArray takes the solution's dimension, which is A's column count, not b's length.
   */
  private static CArray<Double> solve(DecompositionSolver solver, CArray<Double> b) {
    RealVector x = solver.solve(vector(b));
    CArray<Double> res = new CArray<Double>(x.getDimension());
    for (int i = 0; i < x.getDimension(); i++) res.set(i, x.getEntry(i));
    return res;
  }

  /**
   * Copies every entry of the CArray into a new commons-math vector of the same length.
   */
  private static RealVector vector(CArray<Double> v) {
    RealVector res = new ArrayRealVector(v.length());
    for (int i = 0; i < v.length(); i++) res.setEntry(i, v.get(i));
    return res;
  }

  /**
   * Item 0 is the row count and item 1 the row-major entries, and the column count is derived as
   * length / rows: 2 rows with 6 entries give a 2x3 matrix, where entry i goes to (i / 3, i % 3).
   * A row count of zero makes the division throw. A CTLException from item() is rethrown as an
   * unchecked IllegalArgumentException.
   */
  @SuppressWarnings("unchecked")
  private static RealMatrix matrix(Tupel<Long, CArray<Double>> m) {
    try {
      int rows = ((Long) m.item(0)).intValue();
      CArray<Double> a = (CArray<Double>) m.item(1);
      int cols = a.length() / rows;
      RealMatrix res = new Array2DRowRealMatrix(rows, cols);
      for (int i = 0; i < a.length(); i++) res.setEntry(i / cols, i % cols, a.get(i));
      return res;
    } catch (CTLException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
