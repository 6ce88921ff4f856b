/*
 * Runs one WormBase gene fetch by ID and prints the stack trace on failure.
 */
package org.caldanix.db.beans;

public class Test {
	
	public static void main(String[] args) {
		try {
			WBGene wbGene = new WBGene();
			wbGene.fetchFromWormBase("WBGene00007063");
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

}
