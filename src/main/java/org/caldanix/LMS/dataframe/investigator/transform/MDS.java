package org.caldanix.LMS.dataframe.investigator.transform;

import org.caldanix.LMS.dataframe.DataSet;

/**
 * Multidimensional scaling of the normalized rows into two dimensions (JSAT).
 */
public class MDS implements Transform {

  @Override
  public DataSet xform(DataSet ds, Normalization norm) {
    return JsatTsne.embed(ds, norm, new jsat.datatransform.visualization.MDS(), toString());
  }

  public String toString() {
    return "MDS";
  }
}
