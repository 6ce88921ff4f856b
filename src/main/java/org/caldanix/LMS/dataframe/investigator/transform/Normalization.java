/*
 * Normalizes a single vector, a matrix, or a whole DataSet.
 */
package org.caldanix.LMS.dataframe.investigator.transform;

import org.caldanix.LMS.dataframe.DataSet;

public interface Normalization {
  public double[] normalize(double[]x);
  public void normalize(double[][]x);
  public DataSet normalize(DataSet ds);
}
