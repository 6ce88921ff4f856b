package org.caldanix.imaging.multitree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.caldanix.beans.SeriesEmbryo;
import org.caldanix.beans.SulstonEmbryo;
import org.caldanix.db.MySql;
import org.caldanix.imaging.binarytree.LabeledRectangle;
import org.caldanix.universalimaging.Cell;
import org.caldanix.universalimaging.Embryo;

/**
 * The whole Sulston tree with a band per embryo past its onset, drawn by the universalimaging
 * image with default thresholds and colours, and the bars' labels for finding the cell under a
 * point.
 */
public class MultiEmbryoTreeImage extends org.caldanix.universalimaging.MultiEmbryoTreeImage {

	// the fourth colour is light, so SeriesColorLegend writes black on it
	public static Color[] palette = {Color.RED, Color.BLUE, new Color(0, 128, 0), Color.YELLOW, Color.MAGENTA, new Color(128, 64, 0)};
	// a cell expresses once nTimes of its time points reach this fraction of the embryo maximum
	public static double threshold = 0.6;
	public static int nTimes = 3;

	SulstonEmbryo sulston;

	public MultiEmbryoTreeImage(MySql db, List<SeriesEmbryo> embryos) throws Exception {
		this(new SulstonEmbryo(db), embryos);
	}

	private MultiEmbryoTreeImage(SulstonEmbryo sulston, List<SeriesEmbryo> embryos) {
		super(sulston, embryos.toArray(new Embryo[0]), thresholds(embryos.size()), colors(embryos.size()), nTimes);
		this.sulston = sulston;
		setLabelLeaves(true);
	}

	static double[] thresholds(int n) {
		double[] ret = new double[n];
		java.util.Arrays.fill(ret, threshold);
		return ret;
	}

	public static Color[] colors(int n) {
		Color[] ret = new Color[n];
		for (int i=0; i<n; i++) {
			ret[i] = palette[i % palette.length];
		}
		return ret;
	}

	public Dimension getDimension() throws Exception {
		BufferedImage image = getImage();
		return new Dimension(image.getWidth(), image.getHeight());
	}

	/**
	 * The tree of each Sulston root cell, stacked top to bottom.
	 */
	public BufferedImage getImage() throws Exception {
		rectangles.clear();
		ArrayList<BufferedImage> parts = new ArrayList<>();
		int w = 0, h = 0;
		for (Cell root : sulston.getRoots()) {
			int n = rectangles.size();
			BufferedImage part = getImage(root.getName());
			for (LabeledRectangle rect : rectangles.subList(n, rectangles.size())) {
				Rectangle2D r = rect.getRectangle();
				r.setRect(r.getX(), r.getY() + h, r.getWidth(), r.getHeight());
			}
			parts.add(part);
			w = Math.max(w, part.getWidth());
			h += part.getHeight();
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		int y = 0;
		for (BufferedImage part : parts) {
			g2.drawImage(part, 0, y, null);
			y += part.getHeight();
		}
		return image;
	}

	public String getLabelAt(int x, int y) {
		for (LabeledRectangle rect : rectangles) {
			if (rect.getRectangle().contains(x, y)) {
				return rect.getLabel();
			}
		}
		return null;
	}
}
