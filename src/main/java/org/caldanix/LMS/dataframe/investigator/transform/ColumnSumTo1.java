package org.caldanix.LMS.dataframe.investigator.transform;

/**
 * Scales each column of a matrix to sum to 1; a single vector is taken as one column.
 */
public class ColumnSumTo1 extends SumTo1 {

  @Override
  public void normalize(double[][] x) {
    normalizeColumns(x);
  }

  public String toString() {
    return "ColumnSumTo1";
  }
}
