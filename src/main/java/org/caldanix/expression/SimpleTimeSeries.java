/*
 * Holds an int array and its label, and answers size, single values, and minimum, maximum and
 * their difference by scanning the whole array on each call.
 */
package org.caldanix.expression;

/**
 * A labelled array of values
 */
public class SimpleTimeSeries implements TimeSeries {

	public SimpleTimeSeries(int[] values, String label) {
		this.values = values;
		this.label = label;
	}

	@Override
	public int getMin() {
		// An empty array leaves Integer.MAX_VALUE as the minimum.
		int m = Integer.MAX_VALUE;
		for (int v : values) if (v < m) m = v;
		return m;
	}

	@Override
	public int getMax() {
		int m = Integer.MIN_VALUE;
		for (int v : values) if (v > m) m = v;
		return m;
	}

	@Override
	public int size() {
		return values.length;
	}

	@Override
	public int get(int t) {
		return values[t];
	}

	@Override
	public int getRange() {
		return getMax() - getMin();
	}

	@Override
	public String getLabel() {
		return label;
	}

	int[] values;
	String label;
}
