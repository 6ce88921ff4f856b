package org.caldanix.LMS.dataframe;

/**
 * Distances between size() points, indexed 0 to size()-1 in either order.
 */
public interface DistanceMatrix {

	/**
	 * return symmetric distance
	 */
	public double getDistance(int i,int j);
	
	/**
	 * return min distance in matrix
	 */
	public double getMin();
	
	/**
	 * return maximum distance in matrix
	 */
	public double getMax();
	
	/**
	 * get the dimension of the matrix
	 */
	public int size();
}
