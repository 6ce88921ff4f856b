/*
 * Holds a chromosome name with a position; no getters.
 */
package org.caldanix.wormbase;

public class GenomePosition {

	String chrom;
	int pos;
	
	public GenomePosition(String chr, int pos) {
		chrom = chr;
		this.pos = pos;
	}
}
