/*
 * Finds the row's largest value and divides each value by it into a new array, leaving the input
 * unchanged.
 */
package org.caldanix.LMS.dataframe.investigator.transform;

/**
 * Divides a row by its largest value, e.g. (1,4,2) becomes (0.25,1,0.5).
 */
public class MaxTo1 extends RowNormalization {

  @Override
  public double[] normalize(double[] x) {
    // Starting at negative infinity lets any value replace it.
    double max = Double.NEGATIVE_INFINITY;
    for (double v : x) {
      max = Math.max(max, v);
    }
    double[] r = new double[x.length];
    for (int i = 0; i < r.length; i++) {
      r[i] = x[i] / max;
    }
    return r;
  }

  public String toString() {
    return "MaxTo1";
  }
}
