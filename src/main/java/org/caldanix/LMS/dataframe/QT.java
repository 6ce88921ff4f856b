package org.caldanix.LMS.dataframe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.ml.distance.DistanceMeasure;

// quality threshold clustering: the largest group of rows within the distance of one row becomes
// a cluster, again and again over the rows left

public class QT {

	DataFrame df;
	String[] labels;
	
	public QT(DataFrame df) {
		this.df = df;
	}
	
	public void cluster(double minDistance,double[][] x,DistanceMeasure measure) {
		DistanceMatrix m = new DistanceMatrixImpl(x, measure);
		labels = new String[x.length];
		int l = 1;
		while (true) {
			List<Integer> best = new ArrayList<>();
			for (int i=0;i<x.length;i++) {
				if (labels[i] != null) {
					continue;
				}
				List<Integer> candidate = new ArrayList<>();
				for (int j=0;j<x.length;j++) {
					if (labels[j] == null && (i == j || m.getDistance(i, j) <= minDistance)) {
						candidate.add(j);
					}
				}
				if (candidate.size() > best.size()) {
					best = candidate;
				}
			}
			if (best.isEmpty()) {
				break;
			}
			for (int r : best) {
				labels[r] = Integer.toString(l);
			}
			l++;
		}
	}
	
	// one label per row
	public String[] getClusterLabels() {
		return labels;
	}
}
