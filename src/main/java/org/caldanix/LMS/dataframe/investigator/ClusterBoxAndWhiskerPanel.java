package org.caldanix.LMS.dataframe.investigator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.BoxAndWhiskerToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedRangeCategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.caldanix.LMS.dataframe.DataSet;

public class ClusterBoxAndWhiskerPanel extends ChartPanel {
    
    public ClusterBoxAndWhiskerPanel(String title, DataSet ds, int [] rows, String timeAttr, String seriesAttr) {
        super(buildChart(title, ds, rows, timeAttr, seriesAttr));
    }

    /**
     * Builds one subplot per series label. Within a series, each time label gets one box holding
     * the selected rows' values from every column with that time.
     */
    static JFreeChart buildChart(String title, DataSet ds, int [] rows, String timeAttr, String seriesAttr) {
        
        // collect all of the values for each time indexed by each series
        TreeMap<String,TreeMap<String,List<Double>>> dataLists = new TreeMap<>();
        for (int r = 0; r < rows.length; r++) {
            int row = rows[r];
            // Indexed by column number c, so each row must have one value per column.
            double [] rowData = ds.getRow(row);
            for (int c = 0; c < ds.getColumns().length; c++) {
                String timeLabel = ds.getAttribute(timeAttr, c);
                String seriesLabel = ds.getAttribute(seriesAttr, c);
                TreeMap<String,List<Double>> seriesLists = dataLists.get(seriesLabel);
                if (seriesLists==null) {
                    seriesLists = new TreeMap<>();
                    dataLists.put(seriesLabel,seriesLists);
                }
                List<Double> timeList = seriesLists.get(timeLabel);
                if (timeList==null) {
                    timeList = new ArrayList<>();
                    seriesLists.put(timeLabel, timeList);
                }
                // For example, 10 rows and 2 columns sharing series "A" and time "t1" put 20
                // values in that box.
                timeList.add(rowData[c]);
            }
        }

        // at this point dataLists is a hierarchy of maps
        //   series[time] : list of data
        
        // now  create lists of data for direct input into the box-whisker displays
        TreeMap<String,DefaultBoxAndWhiskerCategoryDataset> bwDatasets = new TreeMap<>();
        TreeMap<String,DefaultCategoryDataset> lineDatasets = new TreeMap<>(); // plot the average in the middle
        for (String series : dataLists.keySet()) {
            // create the BW data
            DefaultBoxAndWhiskerCategoryDataset bwDataset = new DefaultBoxAndWhiskerCategoryDataset();
            DefaultCategoryDataset lineDataset = new DefaultCategoryDataset();
            
            TreeMap<String,List<Double>> seriesList = dataLists.get(series);
            for (String time : seriesList.keySet()) {
                // Time is the box series and every box sits in the single category "T0", so all
                // boxes of a series share one category slot.
                bwDataset.add(seriesList.get(time), time, "T0");
                Number mean = bwDataset.getMeanValue(time, "T0");
                // The keys are swapped here: "T0" is the line series and the time labels are its
                // categories.
                lineDataset.addValue(mean, "T0", time);
            }
            
            bwDatasets.put(series,bwDataset);
            lineDatasets.put(series,lineDataset);
        }
        
        // create a plot with both BoxAndWhisker and lines through the averages
        // first create a main plot for the left of the screen
        CombinedRangeCategoryPlot combplot = new CombinedRangeCategoryPlot();
        // Shared by all subplots, so each per-series setting in the loop affects every chart.
        BoxAndWhiskerRenderer renderer = new BoxAndWhiskerRenderer();
        
        // renderer2 is for rendering the line
        LineAndShapeRenderer renderer2 = new LineAndShapeRenderer();
        renderer2.setBasePaint(Color.black);

        // each series will get it's own chart
        for (String series : bwDatasets.keySet()) {
 
            CategoryAxis categoryAxis = new CategoryAxis(series);
            NumberAxis valueAxis = new NumberAxis("Expression");
            valueAxis.setAutoRangeIncludesZero(false);
  
            // set a tooltip for the BW chart
            renderer.setBaseToolTipGenerator(new BoxAndWhiskerToolTipGenerator());

            CategoryPlot plot = new CategoryPlot(bwDatasets.get(series),categoryAxis,valueAxis,renderer);
            
            // put the average line on the same plot
            plot.setDataset(1, lineDatasets.get(series));
            plot.setRenderer (1, renderer2);
            
            renderer2.setBaseLinesVisible(true);
            renderer2.setSeriesLinesVisible(0, true);
            renderer2.setSeriesLinesVisible(1,true);
            renderer2.setSeriesPaint(0,Color.BLACK);

            // Boxes are drawn first and the mean line over them.
            plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

            // Subplots share one value axis and appear in sorted order of series label.
            combplot.add(plot);
        }

        JFreeChart chart = new JFreeChart(
                title,
                JFreeChart.DEFAULT_TITLE_FONT,
                combplot,
                false);
        
        return chart;
    }
    
}
