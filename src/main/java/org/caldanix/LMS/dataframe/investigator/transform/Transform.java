/*
 * Turns a DataSet into another, applying the given normalization.
 */
package org.caldanix.LMS.dataframe.investigator.transform;

import org.caldanix.LMS.dataframe.DataSet;

public interface Transform {
  public DataSet xform(DataSet ds, Normalization norm);
}
