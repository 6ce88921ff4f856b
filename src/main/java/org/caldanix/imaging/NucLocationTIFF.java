/*
 * For one time and plane of an embryo, samples the expression image around each nucleus and draws
 * nucleus outlines and names over rendered images. Every method works from the inherited time and
 * plane with zres, taking each cell's centre and diameter from the embryo's cell data. cellPixels
 * splits pixels near a cell into those inside its circle and background pixels outside every
 * circle, producing one ImagePixel per cell.
 */
package org.caldanix.imaging;

import ij.IJ;
import ij.ImagePlus;
import ij.process.ByteProcessor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.caldanix.beans.EmbryoCell;
import org.caldanix.beans.SeriesEmbryo;
import org.caldanix.beans.TimePointNucleus;
import org.caldanix.db.beans.Imaged;

public class NucLocationTIFF extends TIFF {

	public NucLocationTIFF(SeriesEmbryo embryo, Imaged metaData, String dir) throws Exception {
		super(dir);
		this.embryo = embryo;
		// Field initializers run before this body, so the metadata value replaces the default
		// zres.
		this.zres = metaData.getZPixelsPerPlane();
	}
	
	public List<ImagePixel> cellPixels() {
		ArrayList<ImagePixel> ret = new ArrayList<ImagePixel>();
		ImagePlus iPlus = IJ.openImage(expressFile.getPath());
		// The cast requires an 8-bit image; other pixel types throw ClassCastException.
		ByteProcessor processor = (ByteProcessor)iPlus.getProcessor();
		int w = processor.getWidth();
		int h = processor.getHeight();
		EmbryoCell[] cells = embryo.getCellsAtTimePlane(time, plane, zres);
		for (EmbryoCell cell : cells) {
			ArrayList<Integer> inside = new ArrayList<Integer>();
			ArrayList<Integer> background = new ArrayList<Integer>();
			// find the bounding box
			TimePointNucleus nuc = cell.getNucleusAtTime(time);
			double d = cell.nucDiameter(nuc, plane, zres);
			int x = cell.xAtTime(time);
			int y = cell.yAtTime(time);
			// The box reaches a full diameter from the centre while the circle has radius d/2,
			// leaving a ring for background. Example: centre (100,50) and d 10 give rows 40 to 59
			// and columns 90 to 109, clamped to the image.
			int firstRow = Math.max(0, (int)(y-d));
			int lastRow = Math.min(h, (int)(y+d));
			int firstCol = Math.max(0, (int)(x-d));
			int lastCol = Math.min(w, (int)(x+d));
			for (int i=firstRow; i<lastRow; i++) {
				for (int j=firstCol; j<lastCol; j++) {
					int pixel = processor.get(j,i);
					if (insideCellRadius(cell,j,i)) {
						inside.add(pixel);
					}
					else if (!insideAnyCell(cells,j,i)) {
						background.add(pixel);
					}
				}
			}
			System.out.printf("%s: %d,%d\n", cell.getName(), inside.size(), background.size());
			StringBuilder inBuilder = new StringBuilder();
			boolean first = true;
			for (Integer in : inside) {
				if (first) {
					first = false;
				}
				else {
					inBuilder.append(",");
				}
				inBuilder.append(in);
			}
			StringBuilder backBuilder = new StringBuilder();
			first = true;
			for (Integer back : background) {
				if (first) {
					first = false;
				}
				else {
					backBuilder.append(",");
				}
				backBuilder.append(back);
			}
			
			ret.add(new ImagePixel(embryo.getID(),cell.getName(),time,plane,inBuilder.toString(),backBuilder.toString()));
		}
		return ret;
	}
	
	public boolean insideCellRadius(EmbryoCell cell, int pixX, int pixY) {
		TimePointNucleus nuc = cell.getNucleusAtTime(time);
		double d = cell.nucDiameter(nuc,plane,zres);
		double r = d/2;
		int x = cell.xAtTime(time);
		int y =cell.yAtTime(time);
		double dx = pixX - x;
		double dy = pixY - y;
		// Squared distances avoid a square root; the edge counts as inside, e.g. r 5 and offset
		// (3,4) give 25 <= 25.
		return (dx*dx + dy*dy) <= (r*r);
	}
	
	public boolean insideAnyCell(EmbryoCell[] cells, int pixX, int pixY) {
		for (EmbryoCell cell : cells) {
			if (insideCellRadius(cell,pixX,pixY)) return true;
		}
		return false;
	}

	@Override
	public BufferedImage getImage(Color lineageColor, Color expressColor, int rule) {
		// Draws onto the image returned by the superclass, so the overlay is part of the returned
		// image.
		BufferedImage image = super.getImage(lineageColor, expressColor, rule);
		Graphics2D g2 = (Graphics2D)image.getGraphics();
		annotate(g2);
		return image;
	}

	@Override
	public BufferedImage getImage(boolean lineaging, boolean expression) {
		BufferedImage image = super.getImage(lineaging, expression);
		Graphics2D g2 = (Graphics2D)image.getGraphics();
		annotate(g2);
		return image;
	}
	
	private void annotate(Graphics2D g2) {
		EmbryoCell[] cells = embryo.getCellsAtTimePlane(time, plane, zres);
		for (EmbryoCell cell : cells) {
			TimePointNucleus nuc = cell.getNucleusAtTime(time);
			double d = cell.nucDiameter(nuc, plane, zres);
			double r = d/2;
			int x = cell.xAtTime(time);
			int y = cell.yAtTime(time);
			// The ellipse is placed by its top-left corner, so it is centred on (x,y).
			Ellipse2D circle = new Ellipse2D.Double(x-r, y-r, d, d);
			// radius and label apply to every cell, while named annotations get both circle and
			// name regardless of those flags.
			if (radius) {
				g2.draw(circle);
			}
			if (label) {
				g2.drawString(cell.getName(), x, y);
			}
			if (annotations.contains(cell.getName())) {
				g2.draw(circle);
				g2.drawString(cell.getName(), x, y);
			}
		}
	}
	
	public void setAppearance(boolean label, boolean radius) {
		this.label = label;
		this.radius = radius;
	}
	
	public void annotate(String cellName) {
		annotations.add(cellName);
	}
	public void clearAnnotations() {
		annotations.clear();
	}
	
	public double getZRes() {
		return this.zres;
	}
	
	TreeSet<String> annotations = new TreeSet<String>();
	boolean label = false;
	boolean radius = false;
	SeriesEmbryo embryo;
	double zres = 11.11111111111111;
	
}
