package org.caldanix.imaging.binarytree;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a node as one horizontal line through the middle of its band, split into one segment per
 * value and coloured by the colour scale (black without one). A node with two daughters also gets
 * the vertical line joining the middles of the daughters' bands at its end.
 */
public class SingleNodeImage implements NodeImage {

	int lineWidth = 3;
	ColorScale colorScale;
	Rectangle2D rect;
	String label;

	@Override
	public void drawHorizontal(BinaryTreeNode node, Rectangle2D.Float r, float ym, Graphics2D g2) {
		float y = r.y + r.height / 2;
		int[] values = node.getValues();
		int n = values.length;
		g2.setStroke(new BasicStroke(lineWidth));
		for (int i=0; i<n; i++) {
			g2.setColor(colorScale == null ? Color.BLACK : colorScale.getColor(values[i]));
			g2.draw(new Line2D.Float(r.x + r.width * i / n, y, r.x + r.width * (i + 1) / n, y));
		}
		if (node.getLessDaughter() != null && node.getGreaterDaughter() != null) {
			float xe = r.x + r.width;
			g2.setColor(Color.BLACK);
			g2.draw(new Line2D.Float(xe, (r.y + ym) / 2, xe, (ym + r.y + r.height) / 2));
		}
		label = node.getLabel();
		rect = new Rectangle2D.Float(r.x, y - lineWidth / 2f, r.width, lineWidth);
	}

	@Override
	public void setLineWidth(int w) {
		lineWidth = w;
	}

	@Override
	public Rectangle2D getBoundingRectangle() {
		return rect;
	}

	@Override
	public int getLineWidth() {
		return lineWidth;
	}

	@Override
	public List<LabeledRectangle> getRectangles() {
		List<LabeledRectangle> ret = new ArrayList<>();
		ret.add(new LabeledRectangle(label, rect));
		return ret;
	}

	@Override
	public void setColorScale(ColorScale colorScale) {
		this.colorScale = colorScale;
	}
}
