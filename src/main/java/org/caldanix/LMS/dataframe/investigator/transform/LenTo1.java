/*
 * Computes the Euclidean length of the row and divides each value by it into a new array, leaving
 * the input unchanged.
 */
package org.caldanix.LMS.dataframe.investigator.transform;

/**
 * Scales a row to unit Euclidean length, e.g. (3,4) becomes (0.6,0.8).
 */
public class LenTo1 extends RowNormalization {

  @Override
  public double[] normalize(double[] x) {
    double sumsqr = 0.0;
    for (double v : x) {
      sumsqr += v * v;
    }
    // An all-zero row has length 0, so every value becomes NaN.
    double len = Math.sqrt(sumsqr);
    double[] r = new double[x.length];
    for (int i = 0; i < r.length; i++) {
      r[i] = x[i] / len;
    }
    return r;
  }

  public String toString() {
    return "LenTo1";
  }
}
