/*
 * Renders the panel and its children through printAll into a new RGB image sized to the panel's
 * current width and height.
 */
package org.caldanix.heatmap;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class BufferedImagePanel extends JPanel {
	public BufferedImage getImage() {
		BufferedImage image  = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		this.printAll(g);
		
		return image;
	}
}
