/*
 * Builds the cells image once in the constructor, one pixel per value, then scales it into the
 * panel on each paint, leaving margins for the tick labels. The setters only store their value and
 * call repaint, so they may be called in any order after construction.
 */
package org.caldanix.heatmap;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.TreeMap;

/**
 * Draws data[x][y] as one cell per value, coloured on the gradient from the lowest value (first
 * colour) to the highest (last colour). Label positions are in cell units: cell i spans i to i+1.
 * With useGraphicsYAxis, y = 0 is the top row; otherwise it is the bottom row.
 */
public class HeatMap extends BufferedImagePanel {

	BufferedImage cells;
	boolean useGraphicsYAxis;
	boolean drawXTicks = false;
	boolean drawYTicks = false;
	TreeMap<Double, String> xLabels = new TreeMap<Double, String>();
	TreeMap<Double, String> yLabels = new TreeMap<Double, String>();

	public HeatMap(double[][] data, boolean useGraphicsYAxis, Color[] gradient) {
		this.useGraphicsYAxis = useGraphicsYAxis;
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (double[] col : data) {
			for (double v : col) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		int nx = data.length;
		int ny = data[0].length;
		cells = new BufferedImage(nx, ny, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < nx; x++) {
			for (int y = 0; y < ny; y++) {
				int i = 0;
				if (max > min) {
					// Maps the value onto a gradient index so that the maximum lands on the last
					// colour: with min 0, max 10 and five colours, 5 gives 0.5 * 4 = 2. When all
					// values are equal, every cell takes the first colour.
					i = (int) ((data[x][y] - min) / (max - min) * (gradient.length - 1));
				}
				// Without useGraphicsYAxis the rows are flipped, so y = 0 goes to the bottom image
				// row ny - 1.
				int row = useGraphicsYAxis ? y : ny - 1 - y;
				cells.setRGB(x, row, gradient[i].getRGB());
			}
		}
		setBackground(Color.WHITE);
	}

	public void setDrawXTicks(boolean b) {
		drawXTicks = b;
		repaint();
	}

	public void setDrawYTicks(boolean b) {
		drawYTicks = b;
		repaint();
	}

	public void setXLabels(TreeMap<Double, String> labels) {
		xLabels = labels;
		repaint();
	}

	public void setYLabels(TreeMap<Double, String> labels) {
		yLabels = labels;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		FontMetrics fm = g.getFontMetrics();
		// The left margin fits the widest y label plus 10 pixels; the bottom margin fits one text
		// line plus 10 when x ticks are drawn.
		int left = 5;
		if (drawYTicks) {
			for (String s : yLabels.values()) {
				left = Math.max(left, fm.stringWidth(s) + 10);
			}
		}
		int bottom = drawXTicks ? fm.getHeight() + 10 : 5;
		int w = getWidth() - left - 5;
		int h = getHeight() - bottom - 5;
		// A panel too small for its margins draws nothing beyond the background.
		if (w <= 0 || h <= 0) {
			return;
		}
		g.drawImage(cells, left, 5, w, h, null);

		g.setColor(Color.BLACK);
		double xScale = (double) w / cells.getWidth();
		double yScale = (double) h / cells.getHeight();
		if (drawXTicks) {
			for (Map.Entry<Double, String> e : xLabels.entrySet()) {
				// With 10 cells over 200 pixels, key 2.5 falls 50 pixels in, midway across cell 2.
				int px = left + (int) (e.getKey() * xScale);
				g.drawLine(px, 5 + h, px, 5 + h + 4);
				g.drawString(e.getValue(), px - fm.stringWidth(e.getValue()) / 2, 5 + h + 4 + fm.getAscent());
			}
		}
		if (drawYTicks) {
			for (Map.Entry<Double, String> e : yLabels.entrySet()) {
				// Bottom-up keys are mirrored: with 8 rows, key 2 is placed 6 rows below the top.
				double pos = useGraphicsYAxis ? e.getKey() : cells.getHeight() - e.getKey();
				int py = 5 + (int) (pos * yScale);
				g.drawLine(left - 4, py, left, py);
				g.drawString(e.getValue(), left - 6 - fm.stringWidth(e.getValue()), py + fm.getAscent() / 2);
			}
		}
	}
}
