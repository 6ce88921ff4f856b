package org.caldanix.expression.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.caldanix.beans.EmbryoCell;
import org.caldanix.expression.ExpressionOnset;

/**
 * Draws a cell's line black before the expression onset and in the onset colour from the onset
 * on. A cell below an ancestor with an onset is coloured throughout.
 */
public class OnsetLineImage implements CellLineImage {

    static Color onsetColor = Color.RED;

    @Override
    public Color drawHorizontal(EmbryoCell cell, float xs, float xe, float y, Graphics2D g2) {
        float xOn = xe;
        EmbryoCell onsetCell = cell.getOnsetCell();
        if (onsetCell == cell) {
            // The onset is an index into the leaf's series, which starts at the root's start time.
            ExpressionOnset onset = cell.getExpTimeSeries().getExprOnset();
            int time = onset.getOnset() + cell.getRoot().getStartTime();
            float dx = (xe - xs) / (cell.getEndTime() - cell.getStartTime() + 1);
            xOn = Math.max(xs, Math.min(xe, xs + (time - cell.getStartTime()) * dx));
        } else if (onsetCell != null) {
            xOn = xs;
        }
        g2.setStroke(new BasicStroke(width));
        g2.setColor(Color.BLACK);
        g2.draw(new Line2D.Float(xs, y, xOn, y));
        Color col = Color.BLACK;
        if (xOn < xe) {
            col = onsetColor;
            g2.setColor(col);
            g2.draw(new Line2D.Float(xOn, y, xe, y));
        }
        this.rect = new Rectangle2D.Float(xs, y - width / 2f, xe - xs, width);
        return col;
    }

    @Override
    public Rectangle2D getBoundingRectangle() {
        return rect;
    }

    @Override
    public void setRange(int min, int max) {
    }

    int width = 3;
    Rectangle2D rect;
}
