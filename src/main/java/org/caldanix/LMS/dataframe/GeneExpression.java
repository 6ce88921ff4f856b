/*
 * Holds one gene's expression values as a clusterable point, together with its sequence name, its
 * common name and a cluster label that stays null until set.
 */
package org.caldanix.LMS.dataframe;

import org.apache.commons.math3.ml.clustering.Clusterable;

public class GeneExpression implements Clusterable,Comparable {

	double[] x;
	String seqName;
	String label = null;
	String commonName;
	
	public GeneExpression(String seq,String common,double[] x) {
		this.x = x;
		this.seqName = seq;
		this.commonName = common;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	@Override
	public double[] getPoint() {
		return x;
	}

	public String getCommonName() {
		return commonName;
	}
	
	public String getSequenceName() {
		return seqName;
	}

	@Override
	public int compareTo(Object o) {
		GeneExpression other = (GeneExpression)o;
		return this.commonName.compareToIgnoreCase(other.commonName);
	}

}
