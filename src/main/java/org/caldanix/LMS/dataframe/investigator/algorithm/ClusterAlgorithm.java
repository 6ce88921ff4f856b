package org.caldanix.LMS.dataframe.investigator.algorithm;

import java.util.List;

import javax.swing.JPanel;

import org.apache.commons.math3.linear.OpenMapRealMatrix;
import org.apache.commons.math3.ml.clustering.Cluster;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.caldanix.LMS.dataframe.LabeledClusterable;
import org.caldanix.LMS.dataframe.investigator.Clustering;

/**
 * A clustering method offered by the ClusteringDefinitionPanel. Its parameter panel holds the
 * values that cluster reads; each row of x becomes a record of the Clustering.
 */
public interface ClusterAlgorithm {

    public JPanel getParameterPanel();

    public Clustering cluster(String dsTitle, double[][] x, DistanceMeasure dm, String normName);

    public String toString();

    /**
     * One column per cluster; rows in no cluster (DBSCAN noise) stay unclustered.
     */
    static Clustering toClustering(String title, int records, List<? extends Cluster<LabeledClusterable>> clusters) {
        OpenMapRealMatrix m = new OpenMapRealMatrix(records, Math.max(clusters.size(), 1));
        for (int c = 0; c < clusters.size(); c++) {
            for (LabeledClusterable p : clusters.get(c).getPoints()) {
                m.setEntry(p.getLabel(), c, 1);
            }
        }
        return new Clustering(title, m);
    }
}
