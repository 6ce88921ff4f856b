package org.caldanix.LMS.dataframe.investigator.transform;

/**
 * Z-scores each column of a matrix; a single vector is taken as one column.
 */
public class ColumnZscore extends Zscore {

  @Override
  public void normalize(double[][] x) {
    normalizeColumns(x);
  }

  public String toString() {
    return "ColumnZscore";
  }
}
