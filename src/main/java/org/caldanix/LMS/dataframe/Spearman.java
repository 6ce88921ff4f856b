package org.caldanix.LMS.dataframe;

import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;

// this version of the Spearman distance has a range of 0 to 1
// if r == 1 (perfect correlation) the distance is 0
// if r == -1 (perfect antcorrelation) the distance is 1
public class Spearman implements DistanceMeasure {
	
	SpearmansCorrelation corr = new SpearmansCorrelation();
	
	@Override
	public double compute(double[] x, double[] y) {
		// Example: r = 0.5 gives sqrt(0.25) = 0.5; r = 0 gives about 0.707.
		return Math.sqrt(0.5*(1.0-corr.correlation(x, y)));
	}

}
