/*
 * A ClusterAlgorithm that runs the Commons Math DBSCANClusterer. Epsilon and minimum points are
 * read from its ParameterPanel on each run. Rows are passed as LabeledClusterable points, and
 * toClustering turns the clusters back into one row per record.
 */
package org.caldanix.LMS.dataframe.investigator.algorithm;

import java.util.TreeMap;

import javax.swing.JPanel;

import org.apache.commons.math3.ml.clustering.DBSCANClusterer;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.caldanix.LMS.dataframe.LabeledClusterable;
import org.caldanix.LMS.dataframe.investigator.Clustering;
import org.caldanix.LMS.dataframe.investigator.ParameterPanel;

/**
 * Density based clustering; noise rows stay unclustered.
 */
public class DBSCAN implements ClusterAlgorithm {
    /**
     * Defaults: Epsilon 0.1 and Min Points 5. The map keys in cluster must match these names.
     */
    ParameterPanel panel = new ParameterPanel(new String[]{"Epsilon", "Min Points"}, new String[]{"0.1", "5"});

    @Override
    public JPanel getParameterPanel() {
        return panel;
    }

    @Override
    public Clustering cluster(String dsTitle, double[][] x, DistanceMeasure dm, String normName) {
        TreeMap<String,String> values = panel.getValues();
        // Text that is not a number throws NumberFormatException, and nothing is clustered.
        double eps = Double.valueOf(values.get("Epsilon"));
        int minPts = Integer.valueOf(values.get("Min Points"));
        DBSCANClusterer<LabeledClusterable> clusterer = new DBSCANClusterer<>(eps, minPts, dm);
        // The title records the data set, the algorithm, both parameters, the distance measure and
        // the normalization.
        String title = String.format("%s %s eps=%s minPts=%d %s %s", dsTitle, this, eps, minPts, dm, normName);
        // Passing x.length keeps a row for every record, so noise points stay in the clustering
        // with no cluster set.
        return ClusterAlgorithm.toClustering(title, x.length, clusterer.cluster(LabeledClusterable.points(x)));
    }

    public String toString() {
        return "DBSCAN";
    }
}
