package org.caldanix.LMS.dataframe.investigator.transform;

import org.apache.commons.math3.stat.StatUtils;

/**
 * Centres a row on its mean and divides by its standard deviation (n-1 divisor), e.g. (1,2,3)
 * becomes (-1,0,1).
 */
public class Zscore extends RowNormalization {

  @Override
  public double[] normalize(double[] x) {
    double mu = StatUtils.mean(x);
    double sd = Math.sqrt(StatUtils.variance(x, mu));
    double[] r = new double[x.length];
    for (int i = 0; i < r.length; i++) {
      r[i] = (x[i] - mu) / sd;
    }
    return r;
  }

  public String toString() {
    return "Zscore";
  }
}
