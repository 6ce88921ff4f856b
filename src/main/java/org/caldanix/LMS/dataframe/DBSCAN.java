package org.caldanix.LMS.dataframe;

import java.util.ArrayList;

import org.apache.commons.math3.ml.clustering.DBSCANClusterer;
import org.apache.commons.math3.ml.distance.DistanceMeasure;

// density based clustering of the rows of a frame; noise rows get no label

public class DBSCAN {

	DataFrame df;
	String[] labels;
	
	public DBSCAN(DataFrame df) {
		this.df = df;
	}
	
	public void cluster(double eps,int minPts,double[][] x,DistanceMeasure measure) {
		DBSCANClusterer<LabeledClusterable> clusterer = new DBSCANClusterer<>(eps,minPts,measure);
		labels = LabeledClusterable.clusterLabels(x.length,new ArrayList<>(clusterer.cluster(LabeledClusterable.points(x))));
	}
	
	// one label per row, null for noise
	public String[] getClusterLabels() {
		return labels;
	}
}
