/*
 * Models one peak as a start, a length and an apex, the absolute summit position, usually built
 * from a ChipSeqBedRecord. The setters for name, target and p-value write through to that record.
 * Peaks order by apex. cluster, rank and mated hold state that callers set.
 */
package org.caldanix.chipseq;

import org.caldanix.bedformat.ChipSeqBedRecord;

public class Peak implements Comparable {
	int start;
	/**
	 * Held as short, so the cast below wraps lengths above 32767: 40000 becomes -25536.
	 */
	short len;
	int apex;
	String tf;
	ChipSeqBedRecord bedRecord;
	PeakCluster cluster;
	double rank;
	boolean mated = false;

	public Peak(String t, int start, short len, short apexOffset) {
		this.start = start;
		this.len = len;
		this.apex = start + apexOffset;
		this.tf = t;
	}
	
	public Peak(ChipSeqBedRecord bedRec) {
		this(bedRec, null);
	}
	
	public Peak(ChipSeqBedRecord bedRec, String tf) {
		// Apex is start plus offset, so start 1000 and offset 120 give 1120.
		this(tf, bedRec.getStart(), (short)(bedRec.getEnd() - bedRec.getStart()), (short)bedRec.getPeakOffset().intValue());
		this.bedRecord = bedRec;
		// With no TF given, the record's own TF is used.
		if (tf == null) this.tf = bedRec.getTF();
	}
	
	/**
	 * Counts shared bases inclusively: [100,200] and [150,300] give 1+200-150 = 51, and ends
	 * touching at one base give 1. Both peaks need a bed record.
	 */
	public int overlap(Peak other) {
		if (bedRecord.getStart() > other.bedRecord.getEnd()) return 0;
		if (bedRecord.getEnd() < other.bedRecord.getStart()) return 0;
		
		int l = Math.max(bedRecord.getStart(), other.bedRecord.getStart());
		int h = Math.min(bedRecord.getEnd(), other.bedRecord.getEnd());
		return 1 + h - l;
	}

	@Override
	public int compareTo(Object o) {
		Peak other = (Peak) o;
		return Integer.compare(apex, other.apex);
	}
	
	/**
	 * Signed: positive when other's apex lies after this one.
	 */
	public int distanceTo(Peak other) {
		return other.apex - this.apex;
	}
	
	public ChipSeqBedRecord getBedRecord() {
		return this.bedRecord;
	}
	
	public int getApex() {
		return apex;
	}
	
	public void setTarget(String target) {
		bedRecord.setTarget(target);
	}
	
	public void setCluster(PeakCluster c) {
		cluster = c;
	}
	
	public PeakCluster getCluster() {
		return cluster;
	}
	
	public void setName(String name) {
		bedRecord.setName(name);
	}
	
	public double getSignal() {
		return bedRecord.getSignalValue();
	}
	
	public double getRank() {
		return rank;
	}
	
	/**
	 * Also writes the rank into the record's p-value field.
	 */
	public void setRank(double r) {
		bedRecord.setPValue(r);
		rank = r;
	}
	
	public void setMated(boolean b) {
		mated = b;
	}
}
