package org.caldanix.LMS.dataframe;

import java.awt.Color;

import javax.swing.WindowConstants;

import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.math.plot.FrameView;
import org.math.plot.Plot2DPanel;
import org.math.plot.plots.ColorBrewer;

// peak density clustering

public class DensityPeakCluster {
	
	DataFrame df;
	/**
	 * Null until calcRhoDelta runs; getClusterLabels and decisionPlot both read it.
	 */
	Record[] recs;
	
	// construct the clustering engine
	public DensityPeakCluster(DataFrame df) {
		this.df = df;
	}
	
	// return the label for each record
	public String[] getClusterLabels() {
		// Records made by calcRhoDelta get no label, so their entries here are null.
		String[] ret = new String[recs.length];
		for (int i=0;i<recs.length;i++) {
			ret[i] = recs[i].label;
		}
		return ret;
	}
	
	// calculate delta for each Gaussian rho based clustering
	public static void calcDelta(DistanceMatrix distances,Record[] recs) {
		// delta is the distance to the closest record with strictly higher rho, and nearest is
		// that record's index. Equal rho never qualifies, so tied peaks each get a delta. A record
		// with no denser neighbour gets its largest distance and nearest -1. On distance ties the
		// lowest index wins.
		for (int i=0;i<recs.length;i++) {
			Record irec = recs[i];
			boolean noMin = true;;
			double minDist = Double.MAX_VALUE;
			double maxDist = Double.MIN_VALUE;
			int near = -1;
			for (int j=0;j<recs.length;j++) {
				Record jrec = recs[j];	
				double dist = distances.getDistance(i, j);
				if (dist > maxDist) {
					maxDist = dist;
				}
				if (irec.rho < jrec.rho) {
					if (minDist > dist) {
						minDist = dist;
						near = j;
						noMin = false;
					}
				}
			}
			if (noMin) {
				irec.delta = maxDist;
				irec.nearest = -1;
			}
			else {
				irec.delta = minDist;
				irec.nearest = near;
			}
		}
	}
	
	// find the cutoff for Gaussian rho clustering
	public static double findCutoff(DistanceMatrix distances) {
		// Bisects the cutoff until mean rho, less each point's own 1, is 1% to 2% of the point
		// count; e.g. 1000 points need a mean of 10 to 20 neighbours. A larger cutoff widens the
		// kernel and raises rho, so a low mean moves min up; from 0 the mean starts near none, so
		// the band is reached for any count. The loop exits only inside that band.
		double minRho = 0.01*distances.size();
		double maxRho = 0.02*distances.size();
		double min = 0.0;
		double max = distances.getMax();
		double cutoff = (min+max)/2.0;
		while (true) {
			Record[] rs = DensityPeakCluster.calcRho(distances,cutoff);
			double sum = 0.0;
			for (Record r : rs) {
				sum += r.rho;
			}
			double avgRho = sum/rs.length - 1.0;
			if (minRho <= avgRho && avgRho <= maxRho) {
				break;
			}
			if (avgRho < minRho) {
				min = cutoff;
			}
			else {
				max = cutoff;
			}
			cutoff = (min+max)/2.0;
		}
		return cutoff;
	}
	
	// select a method that calculates rho
	public static Record[] calcRho(DistanceMatrix distances,double cutoff) {
		return DensityPeakCluster.calcRhoGaussian(distances,cutoff);
	}

	// calcRho based on a gaussian from the cutoff
	public static Record[] calcRhoGaussian(DistanceMatrix distances,double cutoff) {
		// rho_i sums exp(-(d/cutoff)^2) over every j, including i itself at distance 0, so each
		// rho is at least 1. A point exactly cutoff away adds e^-1, about 0.37.
		Record[] ret = new Record[distances.size()];
		for (int i=0;i<ret.length;i++) {
			double sum = 0.0;
			for (int j=0;j<ret.length;j++) {
				double d = distances.getDistance(i, j);
				double dc = d/cutoff;
				double e = -dc*dc;
				sum += Math.exp(e);
			}
			// Only rho is set here; delta and nearest come from calcDelta.
			ret[i] = new Record(sum);
		}
		return ret;
	}
	
	// calculate rho and delta
	public void calcRhoDelta(double[][] x,DistanceMeasure measure) {
		DistanceMatrix m = new DistanceMatrixImpl(x, measure);
		double cutoff = DensityPeakCluster.findCutoff(m);
		System.out.printf("Cutoff = %s\n", cutoff);
		recs = DensityPeakCluster.calcRho(m, cutoff);
		DensityPeakCluster.calcDelta(m, recs);
	}
	
	// plot delta against rho so thresholds for the cluster method can be chosen
	public void decisionPlot() {
		
		ColorBrewer[] brewers = ColorBrewer.getDivergingColorPalettes(true);
		brewers = ColorBrewer.getQualitativeColorPalettes(true);
		Color[] colors = brewers[0].getColorPalette(1);	
		Plot2DPanel plot = new Plot2DPanel();
		// Points high on both axes are candidate centers; the rho and delta read from this plot
		// become the thresholds for cluster.
		double[][] XY = new double[recs.length][];
		for (int i=0;i<recs.length;i++) {
			Record rec = recs[i];
			XY[i] = new double[2];
			XY[i][0] = rec.rho;
			XY[i][1] = rec.delta;
		}
		plot.addScatterPlot("delta",colors[0],XY);
		plot.plotCanvas.setNotable(true);
		plot.plotCanvas.setNoteCoords(true);
		plot.addLegend("SOUTH");
		FrameView plotframe = new FrameView(plot);
		// Closing this plot window closes only the plot, not the application that opened it.
		plotframe.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		plotframe.setVisible(true);
	}
	
	// Cluster using the Gaussian kernel and user selected thresholds
	public static Record[] cluster(double cutoff,double deltaThresh,double rhoThresh,double[][] x,DistanceMeasure measure) {
		 
		DistanceMatrix m = new DistanceMatrixImpl(x, measure);

		Record[] recs = DensityPeakCluster.calcRho(m, cutoff);
		
		// calculate the delta
		DensityPeakCluster.calcDelta(m, recs);
		
		// label the centers
		int l = 1;
		for (Record rec : recs) {
			double rho = rec.rho;
			double delta = rec.delta;
			// Centers are numbered 1, 2, ... in record order. A record with no denser one has
			// nowhere to take a label from, so it is a center whatever the thresholds.
			if ((rho >= rhoThresh && delta >= deltaThresh) || rec.nearest == -1) {
				rec.label = Integer.toString(l);
				l++;
			}
		}

		// propagate the center labels to all the other recs
		for (int i=0;i<recs.length;i++) {
			setRecordCluster(i, recs);
		}
		
		return recs;
	}

	// set the cluster label for an individual record
	private static String setRecordCluster(int r,Record[] recs) {
		if (recs[r].label == null) {
			int parent = recs[r].nearest;
			recs[r].label = setRecordCluster(parent,recs);
		}
		return recs[r].label;
	}
}
