/*
 * Shows a DataFrame as a sortable table in which columns, not rows, are selected, and builds
 * JFreeChart panels from the selected columns: a scatter plot with a fit, kernel density curves
 * with an average Kullback-Leibler score, a density of divergences between column pairs, a
 * histogram, and a cumulative count. setData must be called first, because every chart method
 * casts the table model back to a DataFrame. With logit set, the scatter, histogram and cumulative
 * charts use log10(v+1), while the two kernel-density charts use the natural log(v+1).
 */
package org.caldanix.LMS.dataframe.viewers;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;

import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;
import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.caldanix.LMS.dataframe.DataFrame;

import weka.estimators.KernelEstimator;

public class TablePanel extends JTable {

  public TablePanel () {
    setAutoCreateRowSorter(true);
    // With auto-resize off, columns keep their widths and many columns scroll sideways instead of
    // being squeezed.
    setAutoResizeMode(AUTO_RESIZE_OFF);
    setRowSelectionAllowed(false);
    setColumnSelectionAllowed(true);
  }

  public void setData(DataFrame df) {
    // The frame itself becomes the table model, and the chart methods read it back through
    // getModel.
    setModel(df);
    invalidate();
    validate();
    repaint();
  }

  /**
   * The df model of the table is scanned for two and only two columns selected.
   * If these two columns are selected then the return value is non-null.
   * @param xLabel the label of the X-axis
   * @param yLabel the label of the Y-axis
   * @return the scatter plot of the two selected columns
   */
  public ChartPanel getScatterPanel(String xLabel, String yLabel, boolean logit) {
    ChartPanel ret = null;
    DataFrame df = (DataFrame)getModel();
    int[] selCols = selectedModelColumns();
    if(selCols.length==2) {
      StringBuilder builder = new StringBuilder();
      builder.append(df.getColumnName(selCols[0]));
      for(int i=1; i<selCols.length; i++) {
        builder.append("|");
        builder.append(df.getColumnName(selCols[i]));
      }
      String title = builder.toString();
      // The false argument fits a line through the origin with no intercept, so the RMS figure in
      // the title measures spread about y = bx.
      SimpleRegression regress = new SimpleRegression(false);
      XYSeries series = new XYSeries(title);
      double[] x = df.getColumnAsDouble(selCols[0]);
      double[] y = df.getColumnAsDouble(selCols[1]);
      for(int i=0; i<x.length; i++) {
        if(logit) {
          // log10(v+1) maps 0 to 0, 9 to 1 and 99 to 2. The values are replaced in place before
          // they feed the series, the regression and the correlation, so all three use the logged
          // data.
          x[i] = Math.log10(x[i]+1);
          y[i] = Math.log10(y[i]+1);
        }
        series.add(x[i], y[i]);
        regress.addData(x[i], y[i]);
      }
      SpearmansCorrelation corr = new SpearmansCorrelation();
      double spear = corr.correlation(x, y);
      // The title shows the pair name, the square root of the fit's mean square error rounded to a
      // whole number, and the Spearman correlation to four decimals.
      title = String.format("%s %.0f %.4f", title, Math.sqrt(regress.getMeanSquareError()), spear);
      XYSeriesCollection collect = new XYSeriesCollection();
      collect.addSeries(series);
      JFreeChart chart = ChartFactory.createScatterPlot(title, xLabel, yLabel, collect, PlotOrientation.VERTICAL, false, false, false);
      XYItemRenderer rend = chart.getXYPlot().getRendererForDataset(collect);
      // Each point is drawn as a 1×1 square centred on its coordinates.
      rend.setSeriesShape(0, new Rectangle2D.Double(-0.5, -0.5, 1.0, 1.0));
      ret = new ChartPanel(chart);
    }
    return ret;
  }

  public ChartPanel getKLDivergence(Comparator<String>cmp, boolean logit) {
    final double precision = 0.001;
    DataFrame df = (DataFrame)getModel();
    int[]cols = selectedModelColumns();
    KernelEstimator[] est = new KernelEstimator[cols.length];
    // This ends as the smallest, over all selected columns, of each column's last kernel mean, and
    // it sets the upper limit for the divergence sums.
    double maxMu = Double.MAX_VALUE;
    for(int i=0; i<cols.length; i++) {
      // Values are rounded to steps of 0.001, and equal rounded values share one kernel, so nkern
      // counts distinct rounded values. An empty column gives nkern 0, and mu[nkern-1] then
      // throws.
      est[i] = new KernelEstimator(precision);
      double[]x = df.getColumnAsDouble(cols[i]);
      for(double v : x) {
        if(logit) {
          est[i].addValue(Math.log(v+1), 1);
        } else {
          est[i].addValue(v, 1);          
        }
      }
      int nkern = est[i].getNumKernels();
      double[]mu = est[i].getMeans();
      if(mu[nkern-1] < maxMu) {
        maxMu = mu[nkern-1];
      }
    }
    KernelEstimator KL = new KernelEstimator(precision);
    for(int i=0; i<cols.length-1; i++) {
      for(int j=i+1; j<cols.length; j++){
        // Only pairs the comparator rates as equal are scored. Each score is printed and then
        // added as a sample to the KL estimator.
        if(cmp.compare( df.getColumnName(cols[i]), df.getColumnName(cols[j]))==0){
          double kl = kullbackLeibler(est[i], est[j], precision, maxMu);
          System.out.printf("%s %s %f\n", df.getColumnName(cols[i]), df.getColumnName(cols[j]), kl);
          KL.addValue(kl, 1.0);
        }
      }
    }
    XYSeriesCollection collect = new XYSeriesCollection();
    XYSeries series = new XYSeries("KL");
    // The plotted curve is the density of the collected divergences, sampled at each kernel mean.
    // If no pair matched, the series is empty.
    int nkern = KL.getNumKernels();
    double[]mu = KL.getMeans();
    for(int k=0; k<nkern; k++) {
      double p = KL.getProbability(mu[k]);
      series.add(mu[k], p);
    }
    collect.addSeries(series);
    JFreeChart chart = ChartFactory.createXYLineChart("KL", "KL Divergence", "Density", collect, PlotOrientation.VERTICAL, true, false, false);
    return new ChartPanel(chart);
  }

  public ChartPanel getKDE(boolean logit) {
    final double precision = .001;
    List<KernelEstimator> estList = new ArrayList<KernelEstimator>();
    DataFrame df = (DataFrame)getModel();
    int[]cols = selectedModelColumns();
    double maxMu = Double.MAX_VALUE;
    XYSeriesCollection collect = new XYSeriesCollection();
    for(int col : cols) {
      XYSeries series = new XYSeries(df.getColumnName(col));
      KernelEstimator est = new KernelEstimator(precision);
      estList.add(est);
      double[]x = df.getColumnAsDouble(col);
      for(double v : x) {
        if(logit) {
          est.addValue(Math.log(v+1), 1);
        } else {
          est.addValue(v, 1);          
        }
      }
      int nkern = est.getNumKernels();
      double[]mu = est.getMeans();
      if(mu[nkern-1] < maxMu) {
        maxMu = mu[nkern-1];
      }
      // Each column's curve is its estimated density, evaluated at its own kernel means.
      for(int i=0; i<nkern; i++) {
        double p = est.getProbability(mu[i]);
        series.add(mu[i], p);
      }
      collect.addSeries(series);
    }
    double kld = 0;
    int count = 0;
    for(int i=0; i< estList.size()-1; i++) {
      for(int j=i+1; j<estList.size(); j++){
        count++;
        kld += kullbackLeibler(estList.get(i), estList.get(j), precision, maxMu);
      }
    }
    // Every unordered pair of columns counts once: with 4 columns, count is 6. With a single
    // column, count is 0 and the title shows NaN.
    kld = kld/count;
    String title = String.format("Average Kullback-Leibler divergence=%.3f", kld);
    JFreeChart chart = ChartFactory.createXYLineChart(title, "log(TPM)", "Gene Density", collect, PlotOrientation.VERTICAL, true, false, false);
    return new ChartPanel(chart);
  }

  // the selection is in view order; the frame is read by model column
  private int[] selectedModelColumns() {
    int[] cols = getSelectedColumns();
    for(int i=0; i<cols.length; i++) cols[i] = convertColumnIndexToModel(cols[i]);
    return cols;
  }

  /**
   * Sums -p1·log(p2/p1) at points 0, precision, 2·precision and so on, up to max, without
   * multiplying by the step. With max 2.5 and precision 0.001 that is 2500 terms. The order of
   * arguments matters: est1 is the reference density, and density below 0 is not counted.
   */
  private double kullbackLeibler(KernelEstimator est1, KernelEstimator est2, double precision, double max) {
    double e = 0;
    for(double x=0; x<max; x += precision) {
      double p1 = est1.getProbability(x);
      double p2 = est2.getProbability(x);
      e -= (p1 * Math.log(p2/p1));
    }
    return e;
  }

  public ChartPanel getHistogramPanel(String xLabel, int nBins, boolean logit) {
    ChartPanel ret = null;
    DataFrame df = (DataFrame)getModel();
    // getSelectedColumn gives only the first selected view column, so just one column is charted
    // even when several are selected.
    int selCol = convertColumnIndexToModel(getSelectedColumn());
    String title = df.getColumnName(selCol);
    double[] x = df.getColumnAsDouble(selCol);
    if(logit) {
      for(int i=0; i<x.length; i++) {
        x[i] = Math.log10(x[i]+1);
      }
    }
    HistogramDataset ds = new HistogramDataset();
    // HistogramDataset splits the range from the smallest to the largest value into nBins
    // equal-width bins.
    ds.addSeries(title, x, nBins);
    JFreeChart chart = ChartFactory.createHistogram(title, xLabel, "Count", ds, PlotOrientation.VERTICAL, false, false, false);
    ret = new ChartPanel(chart);
    return ret;
  }

  public ChartPanel getCummDistPanel(String xLabel, int nBins, boolean logit, double xAxisMax) {
    ChartPanel ret = null;
    DataFrame df = (DataFrame)getModel();
    int[] selCols = selectedModelColumns();
    StringBuilder builder = new StringBuilder();
    // Needs at least one selected column, since selCols[0] is read unconditionally.
    builder.append(df.getColumnName(selCols[0]));
    for(int i=1; i<selCols.length; i++) {
      builder.append("|");
      builder.append(df.getColumnName(selCols[i]));
    }
    double[][] x = df.getAsDouble(selCols);
    double xMin = Double.MAX_VALUE;
    double xMax = Double.MIN_VALUE;
    double[] xVal = new double[x.length];
    for(int i=0; i<x.length; i++) {
      xVal[i] = Double.MIN_VALUE;
      for(int j=0; j<x[i].length; j++) {
        if(logit) {
          x[i][j] = Math.log10(x[i][j]+1);
        }
        // xVal[i] keeps the largest entry of row i, and that row maximum alone decides which bin
        // the row counts in.
        if(x[i][j] > xVal[i]) {
          xVal[i] = x[i][j];
        }
        if(x[i][j] > xMax) {
          xMax = x[i][j];
        }
        if(x[i][j] < xMin) {
          xMin = x[i][j];
        }
      }
    }
    double s = xMin;
    double e = xMax;
    double d = (e-s)/nBins;
    int[] binCounts = new int[nBins];
    for(int i=0; i<x.length; i++) {
      // The clamp keeps the overall maximum in the last bin. For example, with s = 0, e = 10 and
      // nBins = 5, d is 2: a value of 10 gives index 5, clamped to 4, and 3.9 gives bin 1.
      int bin = Math.min((int)( (xVal[i]-s)/d),nBins-1);
      binCounts[bin]++;
    }
    // The prefix sum makes each bin hold the number of rows whose maximum falls in that bin or any
    // lower one.
    for(int b=1; b<nBins; b++) {
      binCounts[b] += binCounts[b-1];
    }
    XYSeries series = new XYSeries(xLabel);
    // Points sit at bin centres, and bins centred at or beyond xAxisMax are dropped. The counts
    // stay cumulative over every bin, including any left out.
    double v = s + d/2;
    for(int b=0; b<nBins; b++) {
      if(v < xAxisMax) {
        series.add(v, binCounts[b]);
      }
      v += d;
    }
    XYSeriesCollection collect = new XYSeriesCollection(series);
    JFreeChart chart = ChartFactory.createXYLineChart("All Individual Samples", xLabel, "Number of Genes", collect, PlotOrientation.VERTICAL, false, false, false);
    ret = new ChartPanel(chart);
    return ret;
  }
}
