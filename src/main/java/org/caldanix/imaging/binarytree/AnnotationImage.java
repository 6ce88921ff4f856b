/*
 * Contract for an overlay that is placed, sized, then drawn onto a Graphics2D.
 */
package org.caldanix.imaging.binarytree;

import java.awt.Dimension;
import java.awt.Graphics2D;

public interface AnnotationImage {

	public void drawAnnotation(Graphics2D g2);

	public void setPosition(int x, int y);

	public void setDimension(Dimension d);
}
