package org.caldanix.expression.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.caldanix.beans.EmbryoCell;

/**
 *
 * interface to draw a temporal line for a single cell in an embryo tree
 */

public interface CellLineImage {

    /**
     * Draws the cell's line from xs to xe at height y and returns the colour that TreeImage uses
     * for the cell's division connectors.
     */
    public Color drawHorizontal(EmbryoCell cell, float xs, float xe, float y, Graphics2D g2);

    public Rectangle2D getBoundingRectangle();
    
    public void setRange(int min, int max);
}
