/*
 * Turns Spearman rank correlation into a distance in [0, 1], using one correlation object shared
 * by all instances.
 */
package org.caldanix.LMS.dataframe.investigator.measure;

import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;

public class Spearman implements DistanceMeasure {
  static SpearmansCorrelation spear;

  @Override
  public double compute(double[] a, double[] b) {
    if(spear==null) spear = new SpearmansCorrelation();
    double corr = spear.correlation(a, b);
    // For a correlation of 1 the distance is 0, for 0 it is sqrt(0.5) ≈ 0.707, and for -1 it is 1.
    return Math.sqrt((1.0-corr)/2.0);
  }
  
  public String toString() {
    return "Spearman";
  }
}
