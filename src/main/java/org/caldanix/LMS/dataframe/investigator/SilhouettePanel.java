/*
 * Builds a horizontal JFreeChart bar chart for one cluster. It takes the cluster's row indices
 * from the Clustering and each row's width from the Silhouette. Rows are sorted by width, largest
 * first, and rows with a NaN width are left out of the bars and the mean.
 */
package org.caldanix.LMS.dataframe.investigator;

import java.util.Arrays;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.caldanix.LMS.dataframe.investigator.algorithm.Silhouette;

/**
 * Bar chart of the silhouette widths of one cluster's rows, widest first.
 */
public class SilhouettePanel extends ChartPanel {

    public SilhouettePanel(Silhouette silh, Clustering clustering, int cluster) {
        super(buildChart(silh, clustering, cluster));
    }

    static JFreeChart buildChart(Silhouette silh, Clustering clustering, int cluster) {
        int[] rows = clustering.getClusters()[cluster];
        double[] widths = silh.getWidths();
        Integer[] order = new Integer[rows.length];
        for (int i = 0; i < rows.length; i++) {
            order[i] = rows[i];
        }
        if (widths != null) {
            // The comparator compares r2 before r1, so the sort runs from widest to narrowest.
            Arrays.sort(order, (r1, r2) -> Double.compare(widths[r2], widths[r1]));
        }

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        double sum = 0;
        int n = 0;
        for (int r : order) {
            // When widths is null no bars are added, so n stays 0.
            if (widths != null && !Double.isNaN(widths[r])) {
                dataset.addValue(widths[r], "Silhouette", Integer.toString(r));
                sum += widths[r];
                n++;
            }
        }
        // Clusters are shown from 1. Rows counts all rows, but the mean counts only plotted ones:
        // widths 0.4 and 0.2 give 0.300. With n of 0 the mean is NaN.
        String title = String.format("Cluster %d ; Rows %d ; Mean %.3f", cluster + 1, rows.length, sum / n);
        JFreeChart chart = ChartFactory.createBarChart(title, "Row", "Silhouette Width", dataset,
                PlotOrientation.HORIZONTAL, false, true, false);
        // Row labels are hidden above 50 bars.
        chart.getCategoryPlot().getDomainAxis().setTickLabelsVisible(n <= 50);
        return chart;
    }
}
