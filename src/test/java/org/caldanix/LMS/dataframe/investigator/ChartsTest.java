package org.caldanix.LMS.dataframe.investigator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.apache.commons.math3.stat.StatUtils;
import org.caldanix.LMS.dataframe.DataSet;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedRangeCategoryPlot;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChartsTest {
    @TempDir
    File dir;

    @Test
    void clusterBoxesHoldTheClusterRowsPerSeriesAndTime() throws Exception {
        DataSet ds = new Investigation(Groups.investigation(dir)).getDataSet("A", "expr");
        int[] rows = Groups.range(20, 40);
        ClusterBoxAndWhiskerPanel panel = new ClusterBoxAndWhiskerPanel("Cluster 2", ds, rows, "Time", "Series");
        List<CategoryPlot> plots = ((CombinedRangeCategoryPlot) panel.getChart().getPlot()).getSubplots();
        assertEquals(2, plots.size()); // series a and b
        assertEquals("b", plots.get(1).getDomainAxis().getLabel());
        BoxAndWhiskerCategoryDataset boxes = (BoxAndWhiskerCategoryDataset) plots.get(1).getDataset();
        // series b, time T1 is the fourth column
        double[] t3 = new double[rows.length];
        for (int i = 0; i < rows.length; i++) {
            t3[i] = ds.getData(rows[i], 3);
        }
        assertEquals(StatUtils.mean(t3), boxes.getMeanValue("T1", "T0").doubleValue(), 1e-9);
    }
}
