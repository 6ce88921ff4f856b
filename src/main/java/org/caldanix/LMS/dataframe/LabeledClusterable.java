package org.caldanix.LMS.dataframe;

import org.apache.commons.math3.ml.clustering.Clusterable;

// X coordinates for a point together with an integer label

public class LabeledClusterable  implements Clusterable {

	/**
	 * Set once in the constructor; getPoint returns the stored array itself.
	 */
	int label;
	double[] x;
	
	public LabeledClusterable(double[] x,int label) {
		this.x = x;
		this.label = label;
	}
	
	@Override
	public double[] getPoint() {
		return x;
	}

	public int getLabel() {
		return this.label;
	}
}
