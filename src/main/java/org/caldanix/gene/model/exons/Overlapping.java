/*
 * Builds the non-overlapping exon pieces of a WormBase GFF3 through NonOverlapping.fromGFF and
 * writes them to a GFF3 file with save.
 */
package org.caldanix.gene.model.exons;

import java.io.File;
import java.io.PrintStream;

public class Overlapping {
	public static void main(String[] args) throws Exception {
		int i = 0;
		i++;
		File gtf = new File("/net/labserver/vol9/References/WS260/c_elegans.PRJNA13758.WS260.annotations.WormBase.gff3");
		NonOverlapping non = NonOverlapping.fromGFF(gtf);
		PrintStream stream = new PrintStream("/net/labserver/vol9/References/WS260/NonOverlappingExons.gff3");
		non.save(stream);
	}
}
