/*
 * Runs fuzzy k-means on the rows of x, with the cluster count, fuzziness and iteration limit read
 * from its parameter panel (defaults 10, 2.0 and 1000). The result is a Clustering built from the
 * clusterer's membership matrix, which holds one row per point and a weight for each cluster. Its
 * title records the data set, the algorithm, the parameters, the distance measure and the
 * normalization.
 */
package org.caldanix.LMS.dataframe.investigator.algorithm;

import java.util.TreeMap;

import javax.swing.JPanel;

import org.apache.commons.math3.ml.clustering.FuzzyKMeansClusterer;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.caldanix.LMS.dataframe.LabeledClusterable;
import org.caldanix.LMS.dataframe.investigator.Clustering;
import org.caldanix.LMS.dataframe.investigator.ParameterPanel;

/**
 * Fuzzy k-means: each row gets a membership probability for every cluster, and the Clustering's
 * probability threshold decides which rows count as clustered.
 */
public class Fuzzy implements ClusterAlgorithm {
    ParameterPanel panel = new ParameterPanel(new String[]{"Clusters", "Fuzziness", "Max Iterations"}, new String[]{"10", "2.0", "1000"});

    @Override
    public JPanel getParameterPanel() {
        return panel;
    }

    @Override
    public Clustering cluster(String dsTitle, double[][] x, DistanceMeasure dm, String normName) {
        // The panel's text is parsed as it stands, so a non-numeric entry makes valueOf throw
        // NumberFormatException.
        TreeMap<String,String> values = panel.getValues();
        int k = Integer.valueOf(values.get("Clusters"));
        double fuzziness = Double.valueOf(values.get("Fuzziness"));
        int maxIter = Integer.valueOf(values.get("Max Iterations"));
        FuzzyKMeansClusterer<LabeledClusterable> clusterer = new FuzzyKMeansClusterer<>(k, fuzziness, maxIter, dm);
        // The returned clusters are dropped; this call is needed only because it fills the
        // membership matrix read below.
        clusterer.cluster(LabeledClusterable.points(x));
        String title = String.format("%s %s k=%d m=%s %s %s", dsTitle, this, k, fuzziness, dm, normName);
        return new Clustering(title, clusterer.getMembershipMatrix());
    }

    public String toString() {
        return "Fuzzy";
    }
}
