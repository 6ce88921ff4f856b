package org.caldanix.LMS.dataframe.investigator.transform;

import org.caldanix.LMS.dataframe.DataSet;

/**
 * LargeVis embedding of the normalized rows into two dimensions (JSAT).
 */
public class LargeViz implements Transform {

  @Override
  public DataSet xform(DataSet ds, Normalization norm) {
    jsat.datatransform.visualization.LargeViz lv = new jsat.datatransform.visualization.LargeViz();
    // JSAT takes 3 x perplexity neighbours of each row; on no more rows than its default perplexity
    // (50) they are all the other rows and its negative sampling may never end: fewer neighbours then
    int n = ds.getDataFrame().getSize();
    if (n <= lv.getPerplexity()) {
      lv.setPerplexity((n - 2) / 3.0);
    }
    return JsatTsne.embed(ds, norm, lv, toString());
  }

  public String toString() {
    return "LargeViz";
  }
}
