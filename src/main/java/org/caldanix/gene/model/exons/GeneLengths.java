/*
 * Writes one CSV line per gene with its WBGene ID, its locus (or its sequence name when there is
 * no locus), its sequence name, and the summed length of its non-overlapping exon pieces built
 * from a WormBase GFF3.
 */
package org.caldanix.gene.model.exons;

import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;

import org.caldanix.gene.model.Annotation;

public class GeneLengths {
	public static void main(String[] args) throws Exception {
		PrintStream stream = new PrintStream ("/net/labserver/vol9/GeneLengths.csv");
		File gtf = new File("/net/labserver/vol9/References/WS260/c_elegans.PRJNA13758.WS260.annotations.WormBase.gff3");
		NonOverlapping non = NonOverlapping.fromGFF(gtf);
		Set<String> genes = non.getAllGenes();
		for ( String wbGene : genes ) {
			int len = 0;
			List<Annotation> annots = non.getGeneAnnotations(wbGene);
			Annotation first = annots.get(0);
			Object locus = first.getAttributeValue("locus");
			Object seq = first.getAttributeValue("sequence_name");
			if ( locus == null) locus = seq;
			for ( Annotation annot : annots) {
				len += annot.getLength();
			}
		stream.printf("%s,%s,%s,%d\n", wbGene,locus,seq,len);
		}
	}
}
