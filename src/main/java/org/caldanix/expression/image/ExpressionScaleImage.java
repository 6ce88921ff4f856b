package org.caldanix.expression.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.caldanix.imaging.binarytree.AnnotationImage;
import org.caldanix.imaging.binarytree.ColorScale;

/**
 * A vertical colour bar for the expression scale: the scale's colours from the maximum at the top
 * to the minimum at the bottom, labelled with both values.
 */
public class ExpressionScaleImage implements AnnotationImage {

    int x, y;
    Dimension dim;
    ColorScale colorScale;

    @Override
    public void drawAnnotation(Graphics2D g2) {
        Color[] colors = colorScale.getColors();
        float h = (float) dim.height / colors.length;
        for (int i=0; i<colors.length; i++) {
            g2.setColor(colors[colors.length - 1 - i]);
            g2.fill(new Rectangle2D.Float(x, y + i * h, dim.width, h));
        }
        g2.setColor(Color.BLACK);
        g2.drawString(Integer.toString(colorScale.getMax()), x + dim.width + 2, y + 10);
        g2.drawString(Integer.toString(colorScale.getMin()), x + dim.width + 2, y + dim.height);
    }

    @Override
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void setDimension(Dimension d) {
        this.dim = d;
    }

    public void setColorScale(ColorScale colorScale) {
        this.colorScale = colorScale;
    }
}
