/*
 * Plots one expression time series as points in an ARGB image, one equal column step per sample.
 * The vertical scale comes from a fixed ValueRange when one is set, and from the series' own range
 * otherwise. Where the series label changes, the sample gets a vertical divider and, optionally,
 * the new label. Named annotations are drawn last in red: an onset as a vertical line with a flat
 * baseline and a sloped fit, and a window as three joined lines. dx, dy and yMin are computed
 * inside getImage and reused by the annotation helpers, so those helpers work only during that
 * call.
 */
package org.caldanix.expression.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.caldanix.expression.ExpressionOnset;
import org.caldanix.expression.ExpressionTimeSeries;
import org.caldanix.expression.ExpressionWindow;

/**
 *
 * create an image of an expression time series
 *
 */
public class TimeSeriesImage {

    public BufferedImage getImage() {

        // setTimeseries and setDimension must be called first.
        this.image = new BufferedImage(this.dim.width, this.dim.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setBackground(Color.WHITE);
        g2.clearRect(0, 0, this.dim.width, this.dim.height);
        Color cur = g2.getColor();
        g2.setColor(Color.BLACK);

        // Each sample gets an equal slice of the width; 100 samples on a 500-pixel image give dx
        // 5.
        this.dx = (float) this.dim.width / this.timeSeries.size();
        if (this.yScale != null) {
            // Pixels per value unit: a height of 300 over a range of 100 to 400 gives dy 1.
            this.dy = this.dim.height / this.yScale.getDelta();
            this.yMin = this.yScale.getMin();
        } else {
            this.dy = (float) this.dim.height / this.timeSeries.getRange();
            this.yMin = this.timeSeries.getMin();
        }

        String label = this.timeSeries.getLabel(0);
        for (int i = 0; i < this.timeSeries.size(); i++) {

            float x = i * this.dx;

            // Values are measured up from the bottom edge: with the numbers above, 250 maps to y =
            // 300 - 150 = 150. The point is the top-left corner of a 3-pixel circle.
            float y = this.dim.height - (this.timeSeries.get(i) - this.yMin) * this.dy;
            float radius = 3f;
            Ellipse2D e = new Ellipse2D.Float(x, y, radius, radius);
            g2.draw(e);

            String cLabel = this.timeSeries.getLabel(i);
            // A divider is drawn at the first sample of each new label. The first label gets none,
            // because label starts equal to it.
            if (cLabel.compareTo(label) != 0) {

                Line2D.Float l = new Line2D.Float(x, 0, x, this.dim.height);
                g2.draw(l);

                // The label text is skipped for the series' last label.
                if (labelCells && !this.timeSeries.getLastLabel().equals(cLabel)) {
                    g2.drawString(cLabel, x, 15);
                }
                label = cLabel;
            }
        }

        // label ordinate
        int maxExp;
        int minExp;
        if (this.yScale == null) {
            maxExp = this.timeSeries.getMax();
            minExp = this.timeSeries.getMin();
        } else {
            maxExp = (int)this.yScale.getMax();
            minExp = (int)this.yScale.getMin();
        }
        // Integer division: a range of 0 to 100 gives incr 16 and tick texts 0, 16, 32, 48, 64,
        // 80. These are placed at even sixths of the height from the bottom, even when incr was
        // rounded down.
        int incr = (maxExp - minExp) / nZones;
        for (int i = 0; i < nZones; i++) {
            String yVal = Integer.toString(minExp + incr * i);
            g2.drawString(yVal, 0, this.dim.height * (1 - (float) i / nZones));
        }
        // This line marks value zero, since y = height - (0 - yMin) * dy; it falls below the image
        // when yMin is positive.
        float y0 = this.dim.height + this.yMin * this.dy;
        Line2D.Float l1 = new Line2D.Float(0, y0, this.timeSeries.size() * this.dx, y0);
        g2.draw(l1);

        // Only onset and window objects are drawn, and other types are ignored. HashMap order
        // decides which annotation is painted last.
        for (Object annotation : this.annotations.values()) {
            if (annotation instanceof ExpressionOnset) {
                this.annotateWithOnset((ExpressionOnset) annotation);
            } else if (annotation instanceof ExpressionWindow) {
                this.annotateWithWindow((ExpressionWindow) annotation);
            }
        }
        
        // Restores the color the fresh graphics context started with.
        g2.setColor(cur);
        return this.image;
    }

    /**
     * Draws three red lines: from start at base level up to the first top corner, across the top,
     * and down from the second top corner to end. corners[1].y is a height above base, and the
     * corners' x values are sample indices scaled by dx.
     */
    private void annotateWithWindow(ExpressionWindow wind) {

        Graphics2D g2 = this.image.createGraphics();
        g2.setColor(Color.RED);

        Point2D.Float[] corners = wind.getCorners();
        int onset = wind.getStart();
        int end = wind.getEnd();
        float base = wind.getBase();

        float baseY = this.dim.height - (base - this.yMin) * this.dy;

        float topY = this.dim.height - (base + corners[1].y - this.yMin) * this.dy;

        g2.draw(new Line2D.Float(corners[1].x * this.dx, topY, corners[2].x * this.dx, topY));

        g2.draw(new Line2D.Float(onset * this.dx, baseY, corners[1].x * this.dx, topY));

        g2.draw(new Line2D.Float(end * dx, baseY, corners[2].x * this.dx, topY));
    }

    /**
     * A null onset draws nothing. Otherwise this draws a vertical line at the onset index, an
     * optional label, a flat line at base level up to the onset, and from there a line rising by
     * slope per sample.
     */
    private void annotateWithOnset(ExpressionOnset on) {

        Graphics2D g2 = this.image.createGraphics();
        g2.setColor(Color.RED);
        if (on != null) {
            int onset = on.getOnset();
            g2.draw(new Line2D.Float(onset * dx, 0, onset * dx, this.dim.height));

            if (this.onsetLabels) {
                g2.drawString(on.getLabel(), dim.width / 5, dim.height / 2);
            }

            float base = (float) on.getBase();
            float slope = (float) on.getSlope();
            float yy2 = this.dim.height - (base - this.yMin) * this.dy;
            g2.draw(new Line2D.Float(0, yy2, onset * dx, yy2));

            // The rise covers size - onset samples: size 100, onset 40 and slope 2 give 120 value
            // units, which is 120 pixels at dy 1, ending over the last sample.
            int n = this.timeSeries.size() - onset;
            float y2 = this.dim.height - (base - this.yMin + slope * n) * this.dy;
            g2.draw(new Line2D.Float(onset * dx, yy2, (this.timeSeries.size() - 1) * dx, y2));
        }
    }

    public void setTimeseries(ExpressionTimeSeries ts) {
        this.timeSeries = ts;
    }
    
    public ExpressionTimeSeries getTimeseries() {
        return this.timeSeries;
    }

    public void setDimension(Dimension d) {
        this.dim = d;
    }

    public void setLabelCells(boolean label) {
        this.labelCells = label;
    }

    public void setYScale(ValueRange r) {
        this.yScale = r;
    }
    
    /**
     * Entries go under Onset0, Onset1 and so on, apart from the single Onset key. Passing fewer
     * onsets than a previous call leaves the older keys in place.
     */
    public void setOnset(ExpressionOnset[] onset) {
        for (int i=0; i<onset.length; i++) {
            this.setAnnotation(String.format("Onset%d", i), onset[i]);
        }
    }

    public void setOnsetLabels(boolean l) {
        this.onsetLabels = l;
    }
    
    /**
     * Reusing a name replaces the earlier annotation.
     */
    public void setAnnotation(String name, Object annotation) {
        this.annotations.put(name, annotation);
    }

    public void removeAnnotation(String name) {
        this.annotations.remove(name);
    }

    boolean labelCells = true;
    /**
     * Number of ordinate ticks; it is static, so every instance shares it.
     */
    static int nZones = 6;
    /**
     * dx, dy and yMin are set by getImage and read by the annotation helpers.
     */
    float dx;
    float dy;
    ExpressionTimeSeries timeSeries;
    Dimension dim;
    boolean onsetLabels = false;
    
    float yMin;       // minimum on ordinate

    BufferedImage image;
    
    /**
     * When null, the ordinate follows the series' own minimum and range.
     */
    ValueRange yScale;
    
    HashMap<String, Object> annotations = new HashMap<String, Object>();
}
