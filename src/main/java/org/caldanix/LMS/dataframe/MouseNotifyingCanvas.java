package org.caldanix.LMS.dataframe;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.math.plot.canvas.Plot2DCanvas;
import org.math.plot.plots.Plot;

/**
 * 2D plot canvas that tells the GeneScatterPlots under a mouse click, and draws cross-hairs at
 * marked data positions. The cross-hairs are kept apart from the plotables, so they stay when the
 * plots and plotables are cleared and redrawn.
 */
public class MouseNotifyingCanvas extends Plot2DCanvas {

	List<double[]> crossHairs = new ArrayList<double[]>();

	public void setCrossHair(double[] xy) {
		crossHairs.add(xy);
		repaint();
	}

	public void clearCrossHairs() {
		crossHairs.clear();
		repaint();
	}

	/**
	 * Screen position of a data point.
	 */
	public int[] project(double[] xy) {
		return draw.project(xy);
	}

	/**
	 * The plots that have a point at the screen position.
	 */
	public Collection<Plot> selectedPlots(int[] screenXY) {
		List<Plot> ret = new ArrayList<Plot>();
		for (Plot plot : getPlots()) {
			if (plot.isSelected(screenXY, draw) != null) {
				ret.add(plot);
			}
		}
		return ret;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		for (Plot plot : selectedPlots(new int[]{e.getX(), e.getY()})) {
			if (plot instanceof GeneScatterPlot) {
				((GeneScatterPlot)plot).notifyListeners();
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(Color.RED);
		for (double[] xy : crossHairs) {
			int[] p = project(xy);
			g.drawLine(0, p[1], getWidth(), p[1]);
			g.drawLine(p[0], 0, p[0], getHeight());
		}
	}
}
