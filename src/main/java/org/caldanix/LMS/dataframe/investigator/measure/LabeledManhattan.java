/*
 * Gives Commons Math's Manhattan distance the display name "Manhattan".
 */
package org.caldanix.LMS.dataframe.investigator.measure;

import org.apache.commons.math3.ml.distance.ManhattanDistance;

public class LabeledManhattan extends ManhattanDistance {
  public String  toString() {
    return "Manhattan";
  }
  
}
