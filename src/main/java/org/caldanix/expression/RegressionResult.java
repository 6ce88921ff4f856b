/*
 * Carries one fit as filled by CompositeTimeSeries.doRegression: the constant level before onset
 * as base, the slope after it, and the combined error.
 */
package org.caldanix.expression;

public class RegressionResult {
	
	public void setBase(double b) {
		this.base= b;
	}
	
	public double getBase() {
		return this.base;
	}
	
	public void setSlope(double s) {
		this.slope = s;
	}
	
	public double getSlope() {
		return slope;
	}
	
	public void setError(double e) {
		this.error = e;
	}
	
	public double getError() {
		return this.error;
	}

	double base;
	double slope;
	double error;
}
