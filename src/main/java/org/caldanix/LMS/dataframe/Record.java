/*
 * Per-point values for density peak clustering: rho, delta, nearest denser point and the assigned
 * label.
 */
package org.caldanix.LMS.dataframe;

public class Record {
	
	double rho;
	double delta;
	int index;
	int nearest;
	String label;
	
	public Record(double rho) {
		this.rho = rho;
	}
	
	public Record(double rho,double delta,int index) {
		this.rho = rho;
		this.delta = delta;
		this.index = index;
	}

	public String getLabel() {
		return label;
	}
}
