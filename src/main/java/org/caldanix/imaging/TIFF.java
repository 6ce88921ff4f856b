package org.caldanix.imaging;

import ij.IJ;
import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * A series' 8-bit TIFFs at one time and plane: the lineaging (nuclear marker) image under
 * imageDir/tif and the expression image under imageDir/tifR, named <series>-tTTT-pPP.tif
 * (TTT the 1-based time point, so embryo time 0 is t001).
 */
public class TIFF {

	public TIFF(String imageDir) throws Exception {
		lineageDir = new File(imageDir, "tif");
		expressDir = new File(imageDir, "tifR");
	}

	public boolean isOK() {
		return lineageDir.isDirectory();
	}

	public void setTimeAndPlane(int time, int plane) {
		this.time = time;
		this.plane = plane;
		lineageFile = find(lineageDir);
		expressFile = find(expressDir);
	}

	File find(File dir) {
		String suffix = String.format("-t%03d-p%02d.tif", time + 1, plane);
		File[] files = dir.listFiles();
		if (files == null) return null;
		for (File f : files) {
			if (f.getName().endsWith(suffix)) return f;
		}
		return null;
	}

	// lineaging in green and expression in red
	public BufferedImage getImage(boolean lineaging, boolean expression) {
		return getImage(lineaging ? Color.green : null, expression ? Color.red : null, AlphaComposite.SRC_OVER);
	}

	/**
	 * Each image shown in its colour, its pixel values as the colour's opacity, on black; a null
	 * colour leaves that image out. The expression image is drawn over the lineaging image with
	 * the AlphaComposite rule given (0 for SRC_OVER).
	 */
	public BufferedImage getImage(Color lineageColor, Color expressColor, int rule) {
		BufferedImage lineage = layer(lineageFile, lineageColor);
		BufferedImage express = layer(expressFile, expressColor);
		BufferedImage first = lineage != null ? lineage : express;
		int w = first != null ? first.getWidth() : 712;
		int h = first != null ? first.getHeight() : 512;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.black);
		g2.fillRect(0, 0, w, h);
		if (lineage != null) g2.drawImage(lineage, 0, 0, null);
		if (express != null) {
			g2.setComposite(AlphaComposite.getInstance(rule == 0 ? AlphaComposite.SRC_OVER : rule));
			g2.drawImage(express, 0, 0, null);
		}
		g2.dispose();
		return image;
	}

	BufferedImage layer(File file, Color color) {
		if (file == null || color == null) return null;
		ImagePlus iPlus = IJ.openImage(file.getPath());
		ImageProcessor ip = iPlus.getProcessor().convertToByte(true);
		BufferedImage ret = new BufferedImage(ip.getWidth(), ip.getHeight(), BufferedImage.TYPE_INT_ARGB);
		int rgb = color.getRGB() & 0xffffff;
		for (int y = 0; y < ip.getHeight(); y++) {
			for (int x = 0; x < ip.getWidth(); x++) {
				ret.setRGB(x, y, (ip.get(x, y) << 24) | rgb);
			}
		}
		return ret;
	}

	File lineageDir;
	File expressDir;
	File lineageFile;
	protected File expressFile;
	protected int time;
	protected int plane;
}
