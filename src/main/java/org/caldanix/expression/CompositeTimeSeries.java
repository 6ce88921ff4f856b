/*
 * Joins an ordered list of child series into one indexable series, mapping a global index to a
 * child and an offset by walking the children in order. findSeries stores that offset in a shared
 * field that get and getLabel read right after, so a lookup must not interleave with another.
 * Values can be read as double or int ranges, with cached full and log copies. A two-segment
 * regression fits a constant up to an onset index and a line after it, anchored at that constant.
 */
package org.caldanix.expression;

import flanagan.analysis.Regression;

import java.util.ArrayList;

public class CompositeTimeSeries implements TimeSeries {
	
	/**
	 * Filled on first use and then returned as stored.
	 */
	double[] logAll=null;
	double[] allData = null;

	public CompositeTimeSeries(String label) {
		this.label = label;
	}
	
	public void insert(TimeSeries simple) {
		// Prepends, so the most recently inserted series is indexed first.
		list.add(0,simple);
	}

	public void insert(CompositeTimeSeries comp) {
		// Walks backwards so the children keep their relative order once all are prepended.
		for (int i=comp.getSeriesCount()-1; i >=0; i--) insert(comp.getSeries(i));
	}
	
	public RegressionResult doRegression(int onset, boolean limit) { 
		
		// Left segment covers indices 0 through onset inclusive, fitted against x = 0..onset.
		double[] ys = getDouble(0,onset);
		double[] xs = new double[onset+1];
		for (int i=0; i<=onset; i++) xs[i] = i;
		Regression reg = new Regression(xs,ys);
		reg.constant();
		double[] estimates = reg.getBestEstimates();
		double eLeft = reg.getSumOfSquares();
		
		// Right segment restarts x at 0 from the onset point, so the fixed intercept matches the
		// left level; e.g. size 200, onset 80 gives n 120, capped to 50 when limit is set, top
		// 129.
		int n = size() - onset;
		if (limit) n = Math.min(window, n);
		int top = onset + n-1;
		ys = getDouble(onset,top);
		xs = new double[n];
		for (int i=0; i<n; i++) xs[i] = i;
		reg = new Regression(xs,ys);
		// Fixes the intercept at the left constant, so coefs[0] is the slope alone.
		reg.linear(estimates[0]);	
		double eRight = reg.getSumOfSquares();
		double[] coefs = reg.getBestEstimates();
		
		// Joins the two segments' sums of squares as a Euclidean norm.
		double error = Math.sqrt(eLeft*eLeft + eRight*eRight);
		RegressionResult res = new RegressionResult();
		res.setError(error);
		res.setBase(estimates[0]);
		res.setSlope(coefs[0]);
		return res;
	}

	@Override
	public int getMin() {
		// An empty list yields Integer.MAX_VALUE here and Integer.MIN_VALUE from getMax.
		int m = Integer.MAX_VALUE;
		for (TimeSeries s : list) if (s.getMin() < m) m = s.getMin();
		return m;
	}

	@Override
	public int getMax() {
		int m = Integer.MIN_VALUE;
		for (TimeSeries s : list) if (s.getMax() > m) m = s.getMax();
		return m;
	}

	@Override
	public int getRange() {
		
		return getMax() - getMin();
	}

	@Override
	public int size() {
		int ret = 0;
		for (TimeSeries s : list) ret += s.size();
		return ret;
	}

	@Override
	public int get(int i) {
		TimeSeries s = findSeries(i);
		if (s == null) throw new IndexOutOfBoundsException();
		return s.get(remain);
	}
	
	public String getLabel(int i) {
		TimeSeries s = findSeries(i);
		if (s == null) throw new IndexOutOfBoundsException();
		return s.getLabel();		
	}
	
	@Override
	public String getLabel() {
		return label;
	}
	
	public String getLastLabel() {
		return list.get(list.size()-1).getLabel();
	}
	
	/**
	 * E.g. child sizes 3 and 5 with i = 4: the first is skipped leaving i = 1, so the second is
	 * returned with remain 1; indices at or past size() return null.
	 */
	public TimeSeries findSeries(int i) {
		for (TimeSeries s : list) {
			if (i < s.size()) {
				remain = i;
				return s;
			}
			i -= s.size();
		}
		return null;
	}

	public int getSeriesCount() {
		return list.size();
	}
	
	public TimeSeries getSeries(int i) {
		return list.get(i);
	}
	
	public double[] getDouble(int s, int e) {
		int n = e-s+1;
		// Inclusive range; an empty or reversed range returns null rather than an empty array.
		if (n <= 0) return null;
		double[] ret = new double[n];
		for (int i=0; i<n; i++) ret[i] = this.get(s+i);
		return ret;
	}
	
	public double[] getAllDouble() {
		if (allData == null) {
			allData = getDouble(0,this.size()-1);
		}
		return allData;
	}
	
	/**
	 * Stops at the first failing index, so a range running past the end is cut short; e.g. size
	 * 10, start 8, n 5 gives 2 values.
	 */
	public int[] getInteger(int start, int n) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i=0; i<n; i++) {
			try {
				int value = this.get(start+i);
				list.add(value);
			}
			catch (Exception exc) {
				break;
			}
		}
		int[] ret = new int[list.size()];
		for (int i=0; i<ret.length; i++) ret[i] = list.get(i);
		return ret;
	}
	
	public double[] getLogAll(double eMin) {

		allData = getAllDouble();

		// eMin shifts values so that eMin maps to log 1 = 0; it only counts on the first call,
		// since later calls return the cache.
		if (logAll == null) {
			logAll = new double[allData.length];
			for (int i=0; i<logAll.length; i++) logAll[i] = Math.log(allData[i]+1-eMin);
		}
		return logAll;
	}

	/**
	 * Offset inside the series last returned by findSeries.
	 */
	int remain;
	
	ArrayList<TimeSeries> list = new ArrayList<TimeSeries>();
	String label;
	/**
	 * Shared by all instances; caps the post-onset points used by the averaging factory and
	 * limited regressions.
	 */
	public static int window = 50;
}
