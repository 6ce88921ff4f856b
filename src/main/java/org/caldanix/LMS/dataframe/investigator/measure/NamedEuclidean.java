/*
 * Gives Commons Math's Euclidean distance the display name "Euclidean".
 */
package org.caldanix.LMS.dataframe.investigator.measure;

import org.apache.commons.math3.ml.distance.EuclideanDistance;

public class NamedEuclidean extends EuclideanDistance {
  public String toString() {
    return "Euclidean";
  }
}
