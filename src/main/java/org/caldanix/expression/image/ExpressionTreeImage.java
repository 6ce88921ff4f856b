package org.caldanix.expression.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.caldanix.beans.EmbryoCell;

/**
 * A tree whose cell lines are coloured by expression, from blue at the scale's minimum to red at
 * its maximum.
 */
public class ExpressionTreeImage extends TreeImage {

    public ExpressionTreeImage() {
        super();
        this.cellLineImage = new ExpressionLineImage();
    }

    @Override
    public void setScale(int min, int max) {
        this.cellLineImage.setRange(min, max);
    }

    /**
     * One segment per time point of the cell, each in the colour of its expression value.
     */
    static class ExpressionLineImage implements CellLineImage {

        @Override
        public Color drawHorizontal(EmbryoCell cell, float xs, float xe, float y, Graphics2D g2) {
            int[] values = cell.getValues();
            float dx = (xe - xs) / values.length;
            Color col = Color.BLACK;
            g2.setStroke(new BasicStroke(width));
            for (int i=0; i<values.length; i++) {
                col = getColor(values[i]);
                g2.setColor(col);
                g2.draw(new Line2D.Float(xs + i * dx, y, xs + (i + 1) * dx, y));
            }
            this.rect = new Rectangle2D.Float(xs, y - width / 2f, xe - xs, width);
            return col;
        }

        /**
         * Values outside the range take the colour of the nearer end.
         */
        Color getColor(int value) {
            float f = max > min ? (float) (value - min) / (max - min) : 0f;
            f = Math.max(0f, Math.min(1f, f));
            return new Color(f, 0f, 1f - f);
        }

        @Override
        public Rectangle2D getBoundingRectangle() {
            return rect;
        }

        @Override
        public void setRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        int min, max;
        int width = 3;
        Rectangle2D rect;
    }
}
