/*
 * Declares an estimator that takes a file and a precision, has an init step that may throw, and
 * returns x values, probabilities and a fraction.
 */
package org.caldanix.density.estimator;

public interface Estimator {
	public void setFile(Object file);
	public void setPrecision(Object prec);
	public double[] getX();
	public double[] getProb();
	public void init() throws Exception;
	public double getFraction();
}
