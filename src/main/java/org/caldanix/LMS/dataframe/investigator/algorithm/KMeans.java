/*
 * Runs k-means with k-means++ seeding on the rows of x, with k and the iteration limit parsed from
 * its parameter panel (defaults 10 and 1000). The returned clusters become a Clustering over
 * x.length rows through ClusterAlgorithm.toClustering. Its title records the data set, the
 * algorithm, k, the distance measure and the normalization.
 */
package org.caldanix.LMS.dataframe.investigator.algorithm;

import java.util.TreeMap;

import javax.swing.JPanel;

import org.apache.commons.math3.ml.clustering.KMeansPlusPlusClusterer;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.caldanix.LMS.dataframe.LabeledClusterable;
import org.caldanix.LMS.dataframe.investigator.Clustering;
import org.caldanix.LMS.dataframe.investigator.ParameterPanel;

/**
 * k-means with k-means++ seeding; every row lands in one of k clusters.
 */
public class KMeans implements ClusterAlgorithm {
    ParameterPanel panel = new ParameterPanel(new String[]{"Clusters", "Max Iterations"}, new String[]{"10", "1000"});

    @Override
    public JPanel getParameterPanel() {
        return panel;
    }

    @Override
    public Clustering cluster(String dsTitle, double[][] x, DistanceMeasure dm, String normName) {
        TreeMap<String,String> values = panel.getValues();
        int k = Integer.valueOf(values.get("Clusters"));
        int maxIter = Integer.valueOf(values.get("Max Iterations"));
        // In commons-math a negative iteration limit means no limit, and cluster throws when there
        // are fewer rows than k.
        KMeansPlusPlusClusterer<LabeledClusterable> clusterer = new KMeansPlusPlusClusterer<>(k, maxIter, dm);
        String title = String.format("%s %s k=%d %s %s", dsTitle, this, k, dm, normName);
        return ClusterAlgorithm.toClustering(title, x.length, clusterer.cluster(LabeledClusterable.points(x)));
    }

    public String toString() {
        return "KMeans";
    }
}
