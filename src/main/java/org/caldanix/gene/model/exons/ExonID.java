package org.caldanix.gene.model.exons;

import java.util.List;

import org.caldanix.gene.model.Annotation;

/**
 * One non-overlapping exon piece of a gene.
 */
public class ExonID {
	public Annotation geneAnnot;
	public int start;
	public int end;
	public String id;

	/**
	 * Names the pieces of one gene 1..n in list order (ascending position), like
	 * AnnotationModel.getExons numbers a gene's exons.
	 */
	public static void nameExons(List<ExonID> exons) {
		int i = 1;
		for ( ExonID exon : exons) {
			exon.id = Integer.toString(i);
			i++;
		}
	}
}
