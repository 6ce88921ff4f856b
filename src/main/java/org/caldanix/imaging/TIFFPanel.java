/*
 * Swing panel that clears itself to black and draws the current TIFF's image unscaled at the
 * top-left corner, with nearest-neighbour sampling.
 */
package org.caldanix.imaging;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class TIFFPanel extends JPanel {

	TIFF tiff;

	public TIFFPanel() {
		this.setPreferredSize(new Dimension(712, 512));
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2 = (Graphics2D)g;
		Color save = g2.getColor();
		g2.setColor(Color.black);
		Dimension d = this.getSize();
		g2.fillRect(0, 0, d.width, d.height);
		g2.setColor(save);
		// With no TIFF set, only the black background is painted.
		if (tiff != null) {
			// A cleared flag passes null for that colour, so setWhichImages(false, ...) hides a
			// layer without losing the chosen colour.
			BufferedImage image = tiff.getImage(lineaging ? lineColor : null,expression ? expColor : null,rule);
			g2.drawImage(image, new AffineTransformOp(new AffineTransform(), AffineTransformOp.TYPE_NEAREST_NEIGHBOR),0,0);	
		}
	}
	
	public void setTIFF(TIFF tiff) {
		this.tiff = tiff;
	}

	public void setWhichImages(boolean lin, boolean exp) {
		this.expression = exp;
		this.lineaging = lin;
	}
	
	public void setWhichImages(Color lineColor, Color expColor, int rule) {
		this.lineColor = lineColor;
		this.expColor = expColor;
		this.rule = rule;
	}
	
	boolean lineaging = true;
	boolean expression = true;
	/**
	 * Green and red until setWhichImages(Color, Color, int) is called; a null colour leaves its
	 * image out.
	 */
	Color lineColor = Color.green;
	Color expColor = Color.red;
	/**
	 * Starts at 0 and is passed unchanged to TIFF.getImage.
	 */
	int rule;
}
