package org.caldanix.LMS.dataframe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.ml.clustering.CentroidCluster;
import org.apache.commons.math3.ml.clustering.KMeansPlusPlusClusterer;
import org.apache.commons.math3.ml.distance.DistanceMeasure;

// k-means++ clustering of the rows of a frame; each row is labeled with its cluster number

public class Kmeans {

	DataFrame df;
	String[] labels;
	
	public Kmeans(DataFrame df) {
		this.df = df;
	}
	
	public void cluster(int k,double[][] x,DistanceMeasure measure) {
		// at most 1000 iterations, as in the investigator's KMeans: with some distances it never settles
		KMeansPlusPlusClusterer<LabeledClusterable> clusterer = new KMeansPlusPlusClusterer<>(k,1000,measure);
		List<CentroidCluster<LabeledClusterable>> clusters = clusterer.cluster(LabeledClusterable.points(x));
		labels = LabeledClusterable.clusterLabels(x.length,new ArrayList<>(clusters));
	}
	
	// one label per row
	public String[] getClusterLabels() {
		return labels;
	}
}
