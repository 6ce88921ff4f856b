package org.caldanix.LMS.dataframe.investigator.algorithm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.math3.ml.distance.EuclideanDistance;
import org.jdom2.Element;
import org.caldanix.LMS.dataframe.DataSet;
import org.caldanix.LMS.dataframe.investigator.Clustering;

/**
 * Silhouette widths s = (b-a)/max(a,b) of the rows of a clustering, with a the mean Euclidean
 * distance of a row to the other rows of its cluster and b the smallest mean distance to the rows
 * of another cluster. A row alone in its cluster gets 0; unclustered rows get NaN.
 */
public class Silhouette implements Runnable {
    DataSet ds;
    Clustering clustering;
    ActionListener listener;
    String dsTitle;
    double[] widths; // one per record, null until run has finished
    static final EuclideanDistance DIST = new EuclideanDistance();

    public Silhouette(DataSet ds, Clustering clustering, ActionListener listener) {
        this.ds = ds;
        this.clustering = clustering;
        this.listener = listener;
        this.dsTitle = ds.toString();
    }

    public Silhouette(Element ele) {
        dsTitle = ele.getAttributeValue("dataset");
        if (ele.getTextNormalize().isEmpty()) {
            return; // saved before it was computed
        }
        String[] tokens = ele.getTextNormalize().split(",");
        widths = new double[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            widths[i] = Double.valueOf(tokens[i]);
        }
    }

    @Override
    public void run() {
        double[][] x = ds.getAsDouble();
        int[][] clusters = clustering.getClusters(false);
        double[] s = new double[x.length];
        Arrays.fill(s, Double.NaN);
        for (int own = 0; own < clusters.length; own++) {
            for (int i : clusters[own]) {
                if (clusters[own].length == 1) {
                    s[i] = 0;
                    continue;
                }
                double a = sumOfDistances(x, i, clusters[own]) / (clusters[own].length - 1);
                double b = Double.POSITIVE_INFINITY;
                for (int cl = 0; cl < clusters.length; cl++) {
                    if (cl != own && clusters[cl].length > 0) {
                        b = Math.min(b, sumOfDistances(x, i, clusters[cl]) / clusters[cl].length);
                    }
                }
                // with a single cluster there is no b, and the width is 0
                s[i] = b == Double.POSITIVE_INFINITY ? 0 : (b - a) / Math.max(a, b);
            }
        }
        widths = s;
        if (listener != null) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Silhouette"));
        }
    }

    private static double sumOfDistances(double[][] x, int i, int[] rows) {
        double sum = 0;
        for (int j : rows) {
            sum += DIST.compute(x[i], x[j]);
        }
        return sum;
    }

    /**
     * The width of each record (NaN if unclustered), or null while still computing.
     */
    public double[] getWidths() {
        return widths;
    }

    public Element toXML() {
        Element ret = new Element("Silhouette");
        ret.setAttribute("dataset", dsTitle);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; widths != null && i < widths.length; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(String.format(Locale.ROOT, "%.4f", widths[i]));
        }
        ret.addContent(builder.toString());
        return ret;
    }

    /**
     * The data set and the mean width over the clustered rows.
     */
    public String toString() {
        if (widths == null) {
            return String.format("Silhouette %s", dsTitle);
        }
        double sum = 0;
        int n = 0;
        for (double w : widths) {
            if (!Double.isNaN(w)) {
                sum += w;
                n++;
            }
        }
        return String.format("Silhouette %s (%.3f)", dsTitle, sum / n);
    }
}
