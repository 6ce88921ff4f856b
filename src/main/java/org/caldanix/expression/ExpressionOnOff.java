/*
 * Adds switch-off data to an onset record: the off time, a base level, a slope and a cell name,
 * kept in plain fields with getters and setters.
 */
package org.caldanix.expression;

public class ExpressionOnOff extends ExpressionOnset {

	public void setOffTime(int time) {
		this.offTime = time;
	}
	
	public int getOffTime() {
		return this.offTime;
	}
	
	public void setOffBase(double b) {
		this.offBase = b;
	}
	
	public double getOffBase() {
		return this.offBase;
	}
	
	public void setOffSlope(double s) {
		this.offSlope = s;
	}
	
	public double getOffSlope() {
		return this.offSlope;
	}
	
	public void setOffCell(String c) {
		this.offCell = c;
	}
	
	public String getOffCell() {
		return this.offCell;
	}
	
	int offTime;
	double offBase;
	double offSlope;
	String offCell;
}
