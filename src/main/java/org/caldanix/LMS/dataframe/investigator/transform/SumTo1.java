/*
 * Adds up the row and divides each value by the sum into a new array, leaving the input unchanged.
 */
package org.caldanix.LMS.dataframe.investigator.transform;

/**
 * Scales a row to sum to 1, e.g. (1,3) becomes (0.25,0.75).
 */
public class SumTo1 extends RowNormalization {

  @Override
  public double[] normalize(double[] x) {
    // A row summing to 0 gives infinite or NaN values.
    double sum = 0.0;
    for (double v : x) {
      sum += v;
    }
    double[] r = new double[x.length];
    for (int i = 0; i < r.length; i++) {
      r[i] = x[i] / sum;
    }
    return r;
  }

  public String toString() {
    return "SumTo1";
  }
}
