/*
 * Precomputes the pairwise distances among the rows of x with the given measure, storing each
 * unordered pair once, and answers lookups in either index order. The smallest and largest
 * distances are found on first request and then cached.
 */
package org.caldanix.LMS.dataframe;

import org.apache.commons.math3.ml.distance.DistanceMeasure;

public class DistanceMatrixImpl implements DistanceMatrix {

	double[][] x;
	DistanceMeasure measure;
	/**
	 * Boxed so that null marks min and max as not yet computed; findMinMax fills both together.
	 */
	Double min;
	Double max;
	double[][] m;
	
	
	public DistanceMatrixImpl(DataFrame df,int[] columns,DistanceMeasure measure) {
		this(df.getAsDouble(columns),measure);
	}
	
	public DistanceMatrixImpl(double[][] x,DistanceMeasure measure) {
		this.x = x;
		this.measure = measure;
		buildMatrix();
	}
	
	// upper triangle only: m[i][j] holds the distance between points i and i+j+1
	private void buildMatrix() {
		m = new double[size()-1][];
		for (int i=0;i<m.length;i++) {
			m[i] = new double[size()-1-i];
			for (int j=0;j<m[i].length;j++) {
				m[i][j] = measure.compute(x[i],x[i+j+1]);
			}
		}
	}
	@Override
	public double getDistance(int i, int j) {
		
		if (i==j) {
			return 0.0;
		}
		if (i < j) {
			// Example: i=1, j=3 reads m[1][1], which buildMatrix filled with the distance between
			// points 1 and 1+1+1=3.
			return m[i][j-i-1];
		}
		// Swapping the indices reaches the same entry, so the lookup is symmetric.
		return m[j][i-j-1];
	}

	@Override
	public double getMin() {
		if (min == null) {
			findMinMax();
		}
		return this.min;
	}

	@Override
	public double getMax() {
		if (max == null) {
			findMinMax();
		}
		return max;
	}
	
	private void findMinMax() {
		double minVal = Double.MAX_VALUE;
		double maxVal = Double.MIN_VALUE;
		// Only pairs with i<j are scanned, so the zero self-distances never set the minimum.
		for (int i=0;i<size()-1;i++) {
			for (int j=i+1;j<size();j++) {
				double v = getDistance(i,j);
				if (v < minVal) {
					minVal = v;
				}
				if (v > maxVal) {
					maxVal = v;
				}
			}
		}
		min = minVal;
		max = maxVal;
	}

	@Override
	public int size() {
		return x.length;

	}

}
