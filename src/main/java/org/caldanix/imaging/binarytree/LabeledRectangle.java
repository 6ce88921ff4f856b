/*
 * Pairs a label with a rectangle; getRectangle returns the stored rectangle itself, not a copy.
 */
package org.caldanix.imaging.binarytree;

import java.awt.geom.Rectangle2D;

public class LabeledRectangle {

	String label;
	Rectangle2D rect;
	
	public LabeledRectangle(String l, Rectangle2D r) {
		label = l;
		rect = r;
	}
	
	public String getLabel() {
		return label;
	}
	public Rectangle2D getRectangle() {
		return rect;
	}
	
}
