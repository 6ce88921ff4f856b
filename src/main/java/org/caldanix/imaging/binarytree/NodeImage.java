/*
 * Draws one node's horizontal span inside a given rectangle, then reports the labeled rectangles
 * it drew through getRectangles, read right after each drawHorizontal call.
 */
package org.caldanix.imaging.binarytree;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public interface NodeImage {

	public void drawHorizontal(BinaryTreeNode node,  Rectangle2D.Float r, float ym, Graphics2D g2);
	
	public void setLineWidth(int w);
	
	public Rectangle2D getBoundingRectangle();
	
	public int getLineWidth();

	public List<LabeledRectangle> getRectangles();
	
	public void setColorScale(ColorScale colorScale);
	
}
