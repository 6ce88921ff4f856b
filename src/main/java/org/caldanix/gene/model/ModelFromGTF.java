package org.caldanix.gene.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * A gene model read from an Ensembl GTF file: every line is indexed under its gene_id and, when
 * it has one, its transcript_id.
 */
public class ModelFromGTF extends AnnotationModel {

	public ModelFromGTF(File gtf) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(gtf));
		String line = reader.readLine();
		while(line != null) {
			if(!line.isEmpty() && line.charAt(0) != '#') {
				String[] tokens = line.split("\t");
				Annotation annot;
				if(tokens[2].equals("exon")) {
					annot = new Exon(tokens);
				} else {
					annot = new AnnotationGTF(tokens);
				}
				addAnnotation(annot, (String)annot.getAttributeValue("gene_id"), annot.getAttributeValue("transcript_id"));
			}
			line = reader.readLine();
		}
		reader.close();
	}
}
