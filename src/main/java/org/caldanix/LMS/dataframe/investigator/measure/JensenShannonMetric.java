package org.caldanix.LMS.dataframe.investigator.measure;

import org.apache.commons.math3.ml.distance.DistanceMeasure;

import smile.math.distance.JensenShannonDistance;

/**
 * Square root of the Jensen-Shannon divergence; meant for rows that sum to 1.
 */
public class JensenShannonMetric implements DistanceMeasure {
  static JensenShannonDistance js = new JensenShannonDistance();

  @Override
  public double compute(double[] a, double[] b) {
    return js.d(a, b);
  }

  public String toString() {
    return "JensenShannon";
  }
}
