package org.caldanix.LMS.dataframe.investigator.algorithm;

import java.util.TreeMap;

import javax.swing.JPanel;

import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.caldanix.LMS.dataframe.DensityPeakCluster;
import org.caldanix.LMS.dataframe.Record;
import org.caldanix.LMS.dataframe.investigator.Clustering;
import org.caldanix.LMS.dataframe.investigator.ParameterPanel;

/**
 * Density peak clustering: rows with rho and delta at or above the thresholds, and rows with no
 * denser row, are centers, and every other row joins the cluster of its nearest denser row.
 */
public class DPC implements ClusterAlgorithm {
    ParameterPanel panel = new ParameterPanel(new String[]{"Cutoff", "Delta Threshold", "Rho Threshold"}, new String[]{"0.1", "0.5", "2"});

    @Override
    public JPanel getParameterPanel() {
        return panel;
    }

    @Override
    public Clustering cluster(String dsTitle, double[][] x, DistanceMeasure dm, String normName) {
        TreeMap<String,String> values = panel.getValues();
        double cutoff = Double.valueOf(values.get("Cutoff"));
        double deltaThresh = Double.valueOf(values.get("Delta Threshold"));
        double rhoThresh = Double.valueOf(values.get("Rho Threshold"));
        Record[] recs = DensityPeakCluster.cluster(cutoff, deltaThresh, rhoThresh, x, dm);
        // centers are labelled from 1
        int[] labels = new int[recs.length];
        for (int i = 0; i < recs.length; i++) {
            labels[i] = Integer.valueOf(recs[i].getLabel()) - 1;
        }
        String title = String.format("%s %s dc=%s delta=%s rho=%s %s %s", dsTitle, this, cutoff, deltaThresh, rhoThresh, dm, normName);
        return new Clustering(title, labels);
    }

    public String toString() {
        return "DPC";
    }
}
