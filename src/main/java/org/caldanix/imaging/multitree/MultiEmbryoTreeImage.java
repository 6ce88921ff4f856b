package org.caldanix.imaging.multitree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.List;

import org.caldanix.beans.SeriesEmbryo;
import org.caldanix.beans.SulstonEmbryo;
import org.caldanix.db.MySql;
import org.caldanix.imaging.binarytree.LabeledRectangle;
import org.caldanix.universalimaging.Embryo;

/**
 * The whole Sulston tree with a band per embryo past its onset, drawn by the universalimaging
 * image, with the bars' labels for finding the cell under a point.
 */
public class MultiEmbryoTreeImage extends org.caldanix.universalimaging.MultiEmbryoTreeImage {

	// the fourth colour is light, so SeriesColorLegend writes black on it
	public static Color[] palette = {Color.RED, Color.BLUE, new Color(0, 128, 0), Color.YELLOW, Color.MAGENTA, new Color(128, 64, 0)};
	// an embryo expresses once it stays above this fraction of its maximum for nTimes time points
	public static double threshold = 0.25;
	public static int nTimes = 5;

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

	public BufferedImage getImage() throws Exception {
		rectangles.clear();
		return getImage(sulston.getRoot().getName());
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
