/*
 * Draws the cumulative expression of embryos and other expression time series as one chart into an
 * ARGB image. Callers add embryos (sampled through the database), expression arrays, confidence
 * bands and labels, set a dimension, then call getImage. Scales, maxima and colors live in shared
 * maps keyed by label, and all embryo curves use the single embryo label key, so they share one
 * ordinate. getImage also records a small ellipse for each embryo sample, which getSeriesAt and
 * the point labels use, so hit tests and labels follow the most recent draw.
 */
package org.caldanix.expression.image;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;

import org.caldanix.beans.CummulativeExpression;
import org.caldanix.beans.Expression;
import org.caldanix.beans.SeriesEmbryo;
import org.caldanix.db.MySql;

/**
 *  Class for producing images of cummulative expression versus time
 */
public class CummExpImage {

    /**
     * Starts with empty data by calling clear, which also seeds the embryo label's maximum and
     * scale.
     */
    public CummExpImage() {
        this.clear();
    }

    /**
     * Replaces the per-series maps and the label list, and resets the embryo label to maximum 0
     * and scale 0.5. Scales, maxima and colors stored for other labels are kept. The embryo
     * maximum stays 0 until an embryo is added.
     */
    final public void clear() {
        this.exps = new HashMap<String, CummulativeExpression[]>();
        this.elipses = new HashMap<String, ArrayList<Ellipse2D>>();
        this.labels = new ArrayList<ImageLabel>();
        this.exprArrays = new HashMap<String, Expression[]>();
        this.lowers = new HashMap<String, Expression[]>();
        this.uppers = new HashMap<String, Expression[]>();

        maxExprs.put(embryoLabel, 0.0);
        scales.put(embryoLabel, .5);
    }

    /**
     * setDimension must be called first. Every stored array must be non-empty and in time order,
     * because the last element gives the time extent and the first element starts each curve.
     */
    public BufferedImage getImage() {

        image = new BufferedImage(this.dim.width, this.dim.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setColor(Color.BLACK);

        // The bottom 80 pixels are kept for the two rows of axis text, drawn at bottom+40 and
        // bottom+80.
        int bottom = this.dim.height - 80;

        // loop over all cumulative expression data
        double maxTime = 720;
        // The time axis spans at least 720 and grows to the latest final sample of any embryo.
        for (CummulativeExpression exps[] : this.exps.values()) {
            double time = exps[exps.length - 1].getTime();
            if (time > maxTime) {
                maxTime = time;
            }
        }

        // 50 pixels are left free on the right; for example, a width of 770 with maxTime 720 gives
        // one pixel per time unit.
        double xScale = (this.dim.width - 50) / maxTime;
        double expScale = scales.get(embryoLabel);
        double maxExp = maxExprs.get(embryoLabel);

        for (String series : this.exps.keySet()) {
            CummulativeExpression exps[] = this.exps.get(series);
            CummulativeExpression exp = exps[0];
            ArrayList<Ellipse2D> elipseList = new ArrayList<Ellipse2D>();
            this.elipses.put(series, elipseList);
            
            double x0 = exp.getTime() * xScale;
            // Height is a fraction of bottom: with bottom 400, expression 50, embryo maximum 100
            // and scale 0.5, y = 400 * (1 - 0.25) = 300.
            double y0 = bottom * (1 - exp.getExpression() / maxExp * expScale);
            
            double radius = 6;
            // The sample point is the ellipse's top-left corner. Ellipses are stored in sample
            // order, so a list index matches the array index that ImageLabel carries.
            Ellipse2D e = new Ellipse2D.Double(x0, y0, radius, radius);
            elipseList.add(e);
            g2.draw(e);

            for (int i=1; i<exps.length; i++) {
                exp = exps[i];
                double x1 = exp.getTime() * xScale;
                double y1 = bottom * (1 - exp.getExpression() / maxExp * expScale);
                Line2D.Double line = new Line2D.Double(x0, y0, x1, y1);  
                g2.draw(line);
                
                radius = 6;
                e = new Ellipse2D.Double(x1, y1, radius, radius);
                elipseList.add(e);
                g2.draw(e);

                x0 = x1;
                y0 = y1;
            }
        }

        // x-axis labels
        for (int time=0; time<=maxTime; time+=20) {
            // Tick text is drawn every 20 time units from 0 through maxTime.
            double x = time * xScale;
            g2.drawString(Integer.toString(time), (float)x, bottom+40);
        }
        
        if (this.xaxisLabels != null) {
            for (int i=0; i<this.xaxisLabels.length; i++) {
                // labelTimes is read at the same index, so it must be at least as long as
                // xaxisLabels.
                double x = this.labelTimes[i] * xScale;
                g2.drawString(this.xaxisLabels[i], (float)x, bottom+80);
            }
        }
        
        for (ImageLabel label : this.labels) {
            // A label's text must be a series key drawn in this call, and its index must fall
            // within that series' points. The text is placed at the centre of that point's
            // ellipse.
            ArrayList<Ellipse2D> es = this.elipses.get(label.text);
            Ellipse2D e = es.get(label.index);
            g2.drawString(label.text, (float)e.getCenterX(), (float)e.getCenterY());
        }
        
        // plot the expression levels
        for (String expLabel : this.exprArrays.keySet()) {
            
           Expression [] expArray = this.exprArrays.get(expLabel);
           // Each expression label needs a scale from setScale and a maximum and color from
           // addExpression. Values are divided by the label's own maximum, so each curve is
           // normalised on its own: value 20 with maximum 40 and scale 1 sits at half of bottom.
           double eScale = scales.get(expLabel);
           double mExp = this.maxExprs.get(expLabel);

            double x0 = expArray[0].getTime() * xScale;
            double y0 = bottom * (1 - expArray[0].getValue() * eScale / mExp);
            g2.setColor(colors.get(expLabel));
 
            for (int i = 1; i<expArray.length; i++) {
                double x1 = expArray[i].getTime() * xScale;
                double y1 = bottom * (1 - expArray[i].getValue() * eScale / mExp);
                Line2D.Double line = new Line2D.Double(x0, y0, x1, y1);  
                g2.draw(line);
                x0 = x1;
                y0 = y1;
            }
        }
        
        for (String expLabel : this.lowers.keySet()) {
            double eScale = scales.get(expLabel);
            double mExp = this.maxExprs.get(expLabel);
            Expression upper[] = this.uppers.get(expLabel);
            Expression lower[] = this.lowers.get(expLabel);
            // The outline runs along the upper bound left to right, then back along the lower
            // bound right to left, so the polygon closes into a strip. Coordinates are truncated
            // to int.
            Polygon poly = new Polygon();
            
            for (int i=0; i<upper.length; i++) {
                double x = upper[i].getTime() * xScale;
                double y = bottom * (1 - upper[i].getValue() * eScale / mExp);
                poly.addPoint((int)x, (int)y);
            }
            
            for (int i=lower.length-1; i>=0; i--) {
                double x = lower[i].getTime() * xScale;
                double y = bottom * (1 - lower[i].getValue() * eScale / mExp);
                poly.addPoint((int)x, (int)y);
            }
            Composite originalComposite = g2.getComposite();
            // The band is painted at 10% opacity in the label's color, and the previous composite
            // is restored so later drawing is opaque. Because scale, maximum and color come from
            // the same label, a band needs a matching addExpression and setScale.
            g2.setComposite( this.makeComposite(0.1f) );
            g2.setPaint(this.colors.get(expLabel));
            g2.fill(poly);
            g2.setComposite(originalComposite);
        }

        return image;
    }

   
    
    /**
     * Source-over blending at the given opacity, from 0 to 1.
     */
    private AlphaComposite makeComposite(float alpha) {
	int type = AlphaComposite.SRC_OVER;
	return( AlphaComposite.getInstance(type, alpha) );
    }
    
     /**
     * add a time series to the image
     *
     * @param expArray
     */
    public void addExpression(String label, Expression[] expArray, Color color) {
        
        // Storing under an existing label replaces its curve, maximum and color.
        exprArrays.put(label, expArray);
        
        // The maximum starts at 0, so it stays 0 when every value is 0 or below.
        double m = 0;
        for (int i = 0; i < expArray.length; i++) {
            if (expArray[i].getValue() > m) {
                m = expArray[i].getValue();
            }
        }
        maxExprs.put(label, m);
        colors.put(label, color);
    }
    
    /**
     * The upper and lower arrays are each walked in their own order, so their lengths may differ.
     */
    public void addConfidenceInterval(String label, Expression[]lower, Expression[]upper) {
        uppers.put(label, upper);
        lowers.put(label, lower);
    }

    /**
     * return maximum expression along the ordinate for a given label
     *
     * @param label
     */
    public double getMaxExp(String label) {
        // The stored value is unboxed, so the label must have been added or be the embryo label.
        return maxExprs.get(label);
    }
    
    public void setScale(String label, double scale) {
        scales.put(label, scale);
    }
    
    /**
     * Samples the embryo's total expression at timeInc, 2*timeInc and onward through its end time
     * inclusive; an end time of 35 gives samples at 10, 20 and 30. The shared embryo maximum only
     * grows. The array is stored under the embryo id, replacing any earlier entry for that id.
     */
    public void addEmbryo(MySql db, SeriesEmbryo embryo) {

        int time = timeInc;
        double maxEmbExp = maxExprs.get(embryoLabel);
        ArrayList<CummulativeExpression> expList = new ArrayList<CummulativeExpression>();
        while (time <= embryo.getEndTime()) {
            CummulativeExpression cumm = embryo.totalExpression(db, time);
            if (cumm.getExpression() > maxEmbExp) {
                maxEmbExp = cumm.getExpression();
            }
            expList.add(cumm);
            time += timeInc;
        }
        maxExprs.put(embryoLabel, maxEmbExp);

        CummulativeExpression[] expArray = expList.toArray(new CummulativeExpression[0]);
        this.exps.put(embryo.getID(), expArray);
    }
    
    public void setDimension(Dimension d) {
        this.dim = d;
    }
    
    /**
     * Hit-tests the ellipses recorded by the last getImage. The first one containing the point, in
     * map iteration order, gives its series, its sample index and the mouse event. Returns null
     * when nothing is hit, including before any draw.
     */
    public ImageLabel getSeriesAt(double x, double y, MouseEvent event) {
        
        for (String series : this.elipses.keySet()) {
            ArrayList<Ellipse2D> elipseList = this.elipses.get(series);
            for (int i=0; i<elipseList.size(); i++) {
                Ellipse2D e = elipseList.get(i);
                if (e.contains(x, y)) {
                    return new ImageLabel(series, i, event);
                }
            }
        }
        
        return null;
    }
    
    public void addLabel(ImageLabel label) {
        this.labels.add(label);
    }
    
    public String getEmbryoLabel() {
        return this.embryoLabel;
    }
    
    public void setXaxisLabels(String [] ls, int[] ts) {
        this.xaxisLabels = ls;
        this.labelTimes = ts;
    }

    /**
     * Per-label vertical scale factors, maxima used for normalisation, and curve colors.
     */
    HashMap<String, Double> scales = new HashMap<String, Double>();
    HashMap<String, Double> maxExprs = new HashMap<String, Double>();
    HashMap<String, Color> colors = new HashMap<String, Color>();
    
    /**
     * Key shared by all embryo curves in scales and maxExprs.
     */
    String embryoLabel = "Embryo Imaging";
    String [] xaxisLabels;
    int [] labelTimes;
 
    Dimension dim;
    /**
     * Sampling step used by addEmbryo.
     */
    int timeInc = 10;
    
    BufferedImage image;
    
    ArrayList<ImageLabel> labels;
    /**
     * Rebuilt on each getImage, with one list per embryo series in sample order.
     */
    HashMap<String, ArrayList<Ellipse2D>> elipses;
    HashMap<String, CummulativeExpression[]> exps;
    HashMap<String, Expression[]> exprArrays;
    
    /**
     * Confidence bounds, keyed by the same labels as exprArrays.
     */
    HashMap<String, Expression[]> lowers;
    HashMap<String, Expression[]> uppers;
}
