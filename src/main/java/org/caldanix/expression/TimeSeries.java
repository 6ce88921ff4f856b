/*
 * Defines a labelled integer series read by index, with its size, minimum, maximum and range.
 */
package org.caldanix.expression;

public interface TimeSeries {
	
	public int getMin();
	public int getMax();
	public int size();
	public int get(int t);
	public int getRange();
	public String getLabel();

}
