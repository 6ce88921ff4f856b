/*
 * Pairs a Gene with an integer position, read through two getters.
 */
package org.caldanix.wormbase;

import org.caldanix.db.beans.Gene;

public class GeneModelPosition {

	Gene gene;
	int pos;
	
	public GeneModelPosition(Gene gene, int pos) {
		this.gene = gene;
		this.pos = pos;
	}

	public Gene getGene() {
		return gene;
	}

	public int getPosition() {
		return pos;
	}
	
}
