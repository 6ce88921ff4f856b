package org.caldanix.LMS.dataframe.investigator.transform;

import org.caldanix.LMS.dataframe.DataSet;

/**
 * LargeVis embedding of the normalized rows into two dimensions (JSAT).
 */
public class LargeViz implements Transform {

  @Override
  public DataSet xform(DataSet ds, Normalization norm) {
    return JsatTsne.embed(ds, norm, new jsat.datatransform.visualization.LargeViz(), toString());
  }

  public String toString() {
    return "LargeViz";
  }
}
