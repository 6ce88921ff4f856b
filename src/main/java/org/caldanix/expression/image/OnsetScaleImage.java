/*
 * Draws the key at (x, y): a black swatch labelled "before onset" and, 15 pixels lower, a swatch
 * in OnsetLineImage's onset colour labelled "expressing". setPosition and setDimension change
 * where later draws go and how large the swatches are.
 */
package org.caldanix.expression.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

import org.caldanix.imaging.binarytree.AnnotationImage;

/**
 * The key of an onset tree: a sample of each line colour with its meaning.
 */
public class OnsetScaleImage implements AnnotationImage {

    int x = 5, y = 5;
    /**
     * Swatch size in pixels; the text offsets stay fixed whatever size is set.
     */
    Dimension dim = new Dimension(20, 3);

    @Override
    public void drawAnnotation(Graphics2D g2) {
        g2.setColor(Color.BLACK);
        g2.fillRect(x, y + 5, dim.width, dim.height);
        g2.drawString("before onset", x + dim.width + 5, y + 10);
        g2.setColor(OnsetLineImage.onsetColor);
        g2.fillRect(x, y + 20, dim.width, dim.height);
        g2.setColor(Color.BLACK);
        g2.drawString("expressing", x + dim.width + 5, y + 25);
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
}
