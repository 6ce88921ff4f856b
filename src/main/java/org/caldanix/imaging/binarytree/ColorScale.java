/*
 * Maps integer values to colors and exposes its palette and value range.
 */
package org.caldanix.imaging.binarytree;

import java.awt.Color;

public interface ColorScale {

	public Color getColor(int value);
	
	public Color[] getColors();
	
	public int getMin();
	
	public int getMax();
}
