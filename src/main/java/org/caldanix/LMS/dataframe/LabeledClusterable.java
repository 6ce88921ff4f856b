package org.caldanix.LMS.dataframe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.ml.clustering.Cluster;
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

	// one point per row, labeled with its row
	public static List<LabeledClusterable> points(double[][] x) {
		List<LabeledClusterable> ret = new ArrayList<>();
		for (int r=0;r<x.length;r++) {
			ret.add(new LabeledClusterable(x[r],r));
		}
		return ret;
	}
	
	// the cluster number, from 1, of each row; null for a row in no cluster
	public static String[] clusterLabels(int n,List<Cluster<LabeledClusterable>> clusters) {
		String[] ret = new String[n];
		for (int c=0;c<clusters.size();c++) {
			for (LabeledClusterable p : clusters.get(c).getPoints()) {
				ret[p.getLabel()] = Integer.toString(c+1);
			}
		}
		return ret;
	}
}
