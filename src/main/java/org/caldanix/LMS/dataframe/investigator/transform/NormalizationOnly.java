package org.caldanix.LMS.dataframe.investigator.transform;

import org.caldanix.LMS.dataframe.DataSet;

/**
 * Just the normalization, as a new DataSet (None gives the DataSet back).
 */
public class NormalizationOnly implements Transform {

  @Override
  public DataSet xform(DataSet ds, Normalization norm) {
    return norm.normalize(ds);
  }

  public String toString() {
    return "NormalizationOnly";
  }
}
