package org.caldanix.LMS.dataframe.investigator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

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

/*
  BoxAndWhiskerPanel is used to create a Box and Whisker plot of the
  selected rows of data set ds
 */
public class BoxAndWhiskerPanel extends ChartPanel {
    
    public BoxAndWhiskerPanel(String title, DataSet ds, int [] rows, DataSetAttributesPanel dsaPanel) {
        super(buildChart(title,ds, rows, dsaPanel));
    }

    /**
     * Needs at least one selected attribute, since the first one is the row key. Columns are
     * grouped by chart key, then row key, then column key, and each group collects the selected
     * rows' values from all its columns.
     */
    static JFreeChart buildChart(String title, DataSet ds, int [] rows, DataSetAttributesPanel dsaPanel) {

        // figure out the multiple series and the attributes to use for columnKey
        List<String> selAttrs = dsaPanel.getSelectedAttributes();
        Set<String> allAttrs = ds.getAttributes();
        TreeSet<String> selAttrSet = new TreeSet<>(); // convert a list to a set
        selAttrSet.addAll(selAttrs);
        
        // attribute for the row key (ie the gene name)
        String rowKeyAttr = selAttrs.get(0);
        
        // attribute for the column key.  If none, use the rowKeyAttr
        String colKeyAttr = null;
        if (selAttrs.size() > 1) {
            colKeyAttr = selAttrs.get(1);
        }
        
        // any attributes that are not selected will be the keys for multiple charts
        String [] chartKeyAttrs = null;
        // Counts the unselected attributes, which become chart keys. This count holds only when
        // every selected attribute is also in allAttrs. For example, 4 attributes with 2 selected
        // give 2 chart-key attributes.
        int len = allAttrs.size()-selAttrs.size();
        if (len > 0) { // if any attrs are not selected
            chartKeyAttrs = new String[len];
            int i = 0;
            for (String attr : allAttrs) {
                if (!selAttrSet.contains(attr)) {
                    chartKeyAttrs[i] = attr;
                    i += 1;
                }
            }
        }

        // key these maps by the chartKey of the right side of the plot, the rowKeyAttr for the left side of the plot
        // the colKeyAttr for the bottom of the plot
        // and the list of data
        TreeMap<String, TreeMap<String,TreeMap<String,List<Double>>>> allX = new TreeMap<>();

        // collect the values, classify by chartKey, rowKey and the colKey
        for (int c = 0; c < ds.getColumns().length; c++) {
            String rowKey = ds.getAttribute(rowKeyAttr, c);

            // if the colKeyAttr is null, use the value of rowKeyAttr col 0
            String colKey = ds.getAttribute(rowKeyAttr, 0);
            // With no column attribute, every column shares column 0's row-key value, so each row
            // key gets a single box.
            if (colKeyAttr != null) { // if we have a colKeyAttr, use it
                colKey = ds.getAttribute(colKeyAttr, c);
            }
            
            // the chartKey is a concatenation of all of the values of the chartKeyAttrs
            // there are no chart keys if the chartKeyAttrs is null
            String chartKey = "";
            // Values are joined with a trailing space, so "N2" and "1" give "N2 1 ". With every
            // attribute selected, all columns share the key "" and land in one chart.
            if (chartKeyAttrs != null) {
                StringBuilder builder = new StringBuilder();
                for (String chartKeyAttr : chartKeyAttrs) {
                    builder.append(ds.getAttribute(chartKeyAttr,c));
                    builder.append(" ");
                }
                chartKey = builder.toString();
            }
            
            // get the chartX - signaled by the chartKey
            TreeMap<String,TreeMap<String,List<Double>>> chartX = allX.get(chartKey);
            if (chartX==null) {
                chartX = new TreeMap<>();
                allX.put(chartKey, chartX);
            }
            
            // get the rowKey
            TreeMap<String,List<Double>> rowX = chartX.get(rowKey);
            if (rowX==null) {
                rowX = new TreeMap<>();
                chartX.put(rowKey, rowX);
            }
            
            // use the colKey to identify the list of y values
            List<Double> xList = rowX.get(colKey);
            if (xList==null) {
                xList = new ArrayList<>();
                rowX.put(colKey,xList);
            }
            
            // add the y values from this column to the xList
            for (int r = 0; r < rows.length; r++) {
                int row = rows[r];
                // Each group gets one value per selected row for every column in it. So 3 columns
                // and 5 rows give a box of 15 values.
                xList.add(ds.getData(row,c));
            }                        
        }
        
        // create a plot with both BoxAndWhisker and lines through the averages
        // first create a main plot for the left of the screen
        CombinedRangeCategoryPlot combplot = new CombinedRangeCategoryPlot();
        // Both renderers are shared by every subplot, so series settings made in the loop apply to
        // all charts.
        BoxAndWhiskerRenderer renderer = new BoxAndWhiskerRenderer();
        
        // renderer2 is for rendering the line
        LineAndShapeRenderer renderer2 = new LineAndShapeRenderer();
        renderer2.setBasePaint(Color.black);

        // each chartKey will get it's own chart
        for (String chartKey : allX.keySet()) {
            // create the BW data
            DefaultBoxAndWhiskerCategoryDataset bwDataset = new DefaultBoxAndWhiskerCategoryDataset();
            // create data to calculate the averages and plot them as line
            DefaultCategoryDataset lineDataset = new DefaultCategoryDataset();

            TreeMap<String,TreeMap<String,List<Double>>> chartX = allX.get(chartKey);
            for (String rowKey : chartX.keySet()) {
                TreeMap<String,List<Double>> rowX = chartX.get(rowKey);
                for (String colKey : rowX.keySet()) {
                    List<Double> xList = rowX.get(colKey);
                    bwDataset.add(xList, rowKey, colKey);
                    // The result is discarded; the mean for the line is computed by hand below.
                    bwDataset.getMeanValue(rowKey,colKey);
                    double mu = 0;
                    for (Double d : xList) {
                        mu += d;
                    }
                    // An empty rows array leaves xList empty, so the mean is 0/0 = NaN.
                    mu /= xList.size();
                    // Keys are swapped relative to bwDataset: here colKey is the series and rowKey
                    // the category, giving one mean line per column key across the row keys.
                    lineDataset.addValue(mu, colKey, rowKey); // row key is used for plotting the line
                }
            }

            // add a Box and Whisker plot; each chart has an axis with the chartKey that identified it
            CategoryAxis categoryAxis = new CategoryAxis(chartKey);
            NumberAxis valueAxis = new NumberAxis("Expression");
            // Fits the axis to the data instead of stretching it down to zero.
            valueAxis.setAutoRangeIncludesZero(false);
  
            // set a tooltip for the BW chart
            renderer.setBaseToolTipGenerator(new BoxAndWhiskerToolTipGenerator());

            CategoryPlot plot = new CategoryPlot(bwDataset,categoryAxis,valueAxis,renderer);
            
            // put the average line on the same plot
            plot.setDataset(1, lineDataset);
            plot.setRenderer (1, renderer2);
            
            renderer2.setBaseLinesVisible(true);
            renderer2.setSeriesLinesVisible(0, true);
            renderer2.setSeriesLinesVisible(1,true);
            renderer2.setSeriesPaint(0,Color.BLACK);

            // FORWARD draws dataset 0 (the boxes) first, so the mean line at index 1 is painted on
            // top.
            plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

            // The combined plot shares one value axis across all subplots, placed in TreeMap order
            // of chartKey.
            combplot.add(plot);
        }

        // false turns the legend off.
        JFreeChart chart = new JFreeChart(
                title,
                JFreeChart.DEFAULT_TITLE_FONT,
                combplot,
                false);
        
        return chart;
    }
}
