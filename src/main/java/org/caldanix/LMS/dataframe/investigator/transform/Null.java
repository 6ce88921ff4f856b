/*
 * The identity normalization, shown as "None": it leaves the matrix and the DataSet as they are,
 * and copies a vector.
 */
package org.caldanix.LMS.dataframe.investigator.transform;

import java.util.Arrays;

import org.caldanix.LMS.dataframe.DataSet;

public class Null implements Normalization {

  @Override
  public void normalize(double[][] x) {
  }

  public String toString() {
    return "None";
  }

  @Override
  public DataSet normalize(DataSet ds) {
    return ds;
  }

  @Override
  public double[] normalize(double[] x) {
    // The result is a new array of the same length, so callers may change it without touching x.
    return Arrays.copyOf(x, x.length);
  }

}
