package org.caldanix.LMS.dataframe.investigator.transform;

import java.util.Arrays;

import org.caldanix.LMS.dataframe.DataFrame;
import org.caldanix.LMS.dataframe.DataSet;

/**
 * Shared part of the normalizations: a subclass gives the rule for one vector, and a matrix is
 * normalized row by row (or, through normalizeColumns, column by column).
 */
abstract class RowNormalization implements Normalization {

  @Override
  public void normalize(double[][] x) {
    for (int r = 0; r < x.length; r++) {
      x[r] = normalize(x[r]);
    }
  }

  protected void normalizeColumns(double[][] x) {
    int n = x.length == 0 ? 0 : x[0].length;
    for (int c = 0; c < n; c++) {
      double[] col = new double[x.length];
      for (int r = 0; r < x.length; r++) {
        col[r] = x[r][c];
      }
      col = normalize(col);
      for (int r = 0; r < x.length; r++) {
        x[r][c] = col[r];
      }
    }
  }

  /**
   * The normalized values go to new frame columns, named after the old ones plus this
   * normalization, and come back as a DataSet with the same attributes.
   */
  @Override
  public DataSet normalize(DataSet ds) {
    double[][] x = ds.getAsDouble();
    normalize(x);
    String[] names = ds.getColumnNames();
    String[] heads = new String[names.length];
    for (int c = 0; c < heads.length; c++) {
      heads[c] = names[c] + "_" + this;
    }
    String[] keys = ds.getAttributes().toArray(new String[0]);
    DataSet ret = addDataSet(ds.getDataFrame(), ds + "_" + this + runSuffix(ds.getDataFrame(), heads), x, heads, keys);
    for (String key : keys) {
      for (int c = 0; c < heads.length; c++) {
        ret.setAttribute(key, c, ds.getAttribute(key, c));
      }
    }
    return ret;
  }

  /**
   * Appends the columns of x (one row of x per frame row) to the frame and returns a DataSet of
   * them with the attribute keys declared.
   */
  static DataSet addDataSet(DataFrame df, String title, double[][] x, String[] heads, String[] keys) {
    int[] cols = df.addColumns(x, heads);
    return new DataSet(title, df, cols, keys);
  }

  /**
   * A transform run again would repeat its column names, which the frame refuses while it still
   * appends the values: then "_2" (or "_3" ...) goes after each of heads, and is returned for the
   * title, so that each run has its own columns.
   */
  static String runSuffix(DataFrame df, String[] heads) {
    for (int i = 1; ; i++) {
      String run = i == 1 ? "" : "_" + i;
      if (Arrays.stream(heads).allMatch(h -> df.column(h + run) == -1)) {
        for (int c = 0; c < heads.length; c++) {
          heads[c] += run;
        }
        return run;
      }
    }
  }
}
