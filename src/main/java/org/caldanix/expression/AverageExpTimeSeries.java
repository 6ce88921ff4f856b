/*
 * Builds a composite series for a cell at its expression onset. The cell's own lineage series
 * comes first. After it comes the per-index integer mean of its leaves' series over whatever part
 * of the window the cell does not already cover. The stored onset then splits the two-segment
 * regression.
 */
package org.caldanix.expression;

import org.caldanix.beans.EmbryoCell;

public class AverageExpTimeSeries extends CompositeTimeSeries {

	public AverageExpTimeSeries(String label) {
		super(label);
	}
	
	public static AverageExpTimeSeries factory(EmbryoCell onsetCell) {
		
		/*
		 * ExpressionTimeSeries for the onset cell before onset
		 * This includes the first few time points of the average expression for the descendents
		 */
		int onset = onsetCell.getExpTimeSeries().getExprOnset().getOnset();
		ExpressionTimeSeries beforeTS = ExpressionTimeSeries.factory(onsetCell);
		
		/*
		 * Now create after onset 
		 */
		AverageExpTimeSeries ret = new AverageExpTimeSeries(onsetCell.getName());
		// Counts the window points left after the cell's own data past onset; e.g. window 50, end
		// time 120, onset 100 gives n = 30.
		int n = CompositeTimeSeries.window - (onsetCell.getEndTime() - onset);
		if (n > 0) {
			int[] counts = new int[n];
			long[] totals = new long[n];
			for (int i=0; i<counts.length; i++) {
				counts[i] = 0;
				totals[i] = 0;
			}
			EmbryoCell[] leaves = onsetCell.getLeaves();
			int maxSize = 0;
			for (int i=0; i<leaves.length; i++) {
				ExpressionTimeSeries tSeries = ExpressionTimeSeries.factory(leaves[i]);
				// Skipping beforeTS.size() points drops the shared ancestor part of each leaf
				// series; getInteger stops at the series end, so a short leaf yields fewer than n
				// values.
				int[] values = tSeries.getInteger(beforeTS.size(), n);
				if (values.length > maxSize) maxSize = values.length;
				for (int j=0; j<values.length; j++) {
					totals[j] += values[j];
					counts[j]++;
				}
			}
			
			int[] ave = new int[maxSize];
			// Every index below maxSize has a count of at least one, from the longest leaf; long
			// division truncates toward zero.
			for (int i=0; i<ave.length; i++) ave[i] = (int)(totals[i]/counts[i]);
			ret.insert(new SimpleTimeSeries(ave,"after"));
		}
		
		// insert prepends, so beforeTS ends up ahead of the "after" block inserted earlier.
		ret.insert(beforeTS);
		ret.expOnset = onsetCell.getExpTimeSeries().getExprOnset();

		return ret;
	}
	
	public RegressionResult doRegression() { 
		
		return doRegression(expOnset.getOnset(), true);
		
	}

	/**
	 * Set by factory; doRegression reads it.
	 */
	ExpressionOnset expOnset;

}
