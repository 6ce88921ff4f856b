/*
 * Builds an annotation model whose exons are the non-overlapping pieces of each protein-coding
 * gene's exons. buildExonIds does the splitting from any AnnotationModel. fromGFF and
 * fromEnsemblGTF run it and wrap each piece as an exon annotation under its gene, and the file
 * constructor reads such pieces back from tab-separated lines. toBedFormat and the inherited save
 * write the pieces out.
 */
package org.caldanix.gene.model.exons;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.caldanix.gene.model.Annotation;
import org.caldanix.gene.model.AnnotationBoundary;
import org.caldanix.gene.model.AnnotationGFF;
import org.caldanix.gene.model.AnnotationModel;
import org.caldanix.gene.model.AnnotationStart;
import org.caldanix.gene.model.Exon;
import org.caldanix.gene.model.ModelFromGFF;
import org.caldanix.gene.model.ModelFromGTF;

public class NonOverlapping extends AnnotationModel {
	public NonOverlapping () {
		super();
	}

	public NonOverlapping(File file) throws Exception {
		super();
		// Each kept line becomes an Exon, filed under the gene named by its Parent attribute.
		BufferedReader buf = new BufferedReader(new FileReader(file));
		String line = buf.readLine();
		while ( line != null) {
			// Empty lines and lines starting with '#' are skipped.
			if ( !line.isEmpty() && line.charAt(0) != '#') {
				String[] tokens = line.split("\t");
				Annotation annot = new Exon(tokens);
				String gene = (String)annot.getAttributeValue("Parent");
				this.addAnnotation(annot, gene, null);
			}
			line = buf.readLine();
		}
		buf.close();
	}
	
	public static NonOverlapping fromGFF(File gff) throws Exception {
		ModelFromGFF model = new ModelFromGFF(gff);
		NonOverlapping ret = new NonOverlapping();
		List<ExonID> exons = NonOverlapping.buildExonIds(model);
		for ( ExonID exon : exons ) {
			Annotation geneAnnot = exon.geneAnnot;
			AnnotationGFF annot = new AnnotationGFF();
			annot.setChromo(geneAnnot.getChromosome());
			annot.setSource(geneAnnot.getSource());
			annot.setType("exon");
			annot.setStart(exon.start);
			annot.setEnd(exon.end);
			annot.setStrand(geneAnnot.getStrand());
			annot.setPhase(geneAnnot.getPhase());
			// Each piece copies chromosome, source, strand and phase from its gene, and takes the
			// gene ID as Parent and the ExonID id as Name.
			annot.addAttribute("Parent",exon.geneAnnot.getGeneID());
			annot.addAttribute("Name",exon.id);
			String seqName = (String)geneAnnot.getAttributeValue("sequence_name");
			String locus = (String)geneAnnot.getAttributeValue("locus");
			if ( seqName != null) annot.addAttribute("sequence_name",seqName);
			if ( locus != null) annot.addAttribute("locus", locus);
			ret.addAnnotation(annot,exon.geneAnnot.getGeneID(), null);
		}
		return ret;
	}

	public static NonOverlapping fromEnsemblGTF(File gtf) throws Exception {
		ModelFromGTF model = new ModelFromGTF(gtf);
		NonOverlapping ret = new NonOverlapping();
		List<ExonID> exons = NonOverlapping.buildExonIds(model);
		for ( ExonID exon : exons ) {
			Annotation geneAnnot = exon.geneAnnot;
			AnnotationGFF annot = new AnnotationGFF();
			annot.setChromo(geneAnnot.getChromosome());
			annot.setSource(geneAnnot.getSource());
			annot.setType("exon");
			annot.setStart(exon.start);
			annot.setEnd(exon.end);
			annot.setStrand(geneAnnot.getStrand());
			annot.setPhase(geneAnnot.getPhase());
			// Here Parent and gene_name are read from the gene's GTF attributes, while the
			// annotation is filed under getGeneID.
			annot.addAttribute("Parent",(String)geneAnnot.getAttributeValue("gene_id"));
			annot.addAttribute("Name",exon.id);
			annot.addAttribute("gene_name",(String)geneAnnot.getAttributeValue("gene_name"));
			ret.addAnnotation(annot,exon.geneAnnot.getGeneID(), null);
		}
		return ret;
	}
	
	/*
	 * Build the set of exons that do not overlap any other exon in the same gene
	 * 
	 * @param  model  the data source for the exons
	 * 
	 * @return  the set of non-overlapping exons
	 */
	public static List<ExonID> buildExonIds(AnnotationModel model) {
		ArrayList<ExonID> ids = new ArrayList<ExonID>();

		String geneID;
		List<Annotation> genes = model.getGenesByBiotype("protein_coding");
		for ( Annotation gene : genes) {
			ArrayList<ExonID> geneExons = new ArrayList<ExonID>();
			geneID = gene.getGeneID();
			List<AnnotationBoundary> boundaries = model.getExonBoundaries(geneID);
			// Genes without exon boundaries add no pieces.
			if ( !boundaries.isEmpty()) {
				AnnotationBoundary[] bounds = boundaries.toArray(new AnnotationBoundary[0]);
				AnnotationBoundary left = bounds[0];
				// p tracks open exons as a negative count, starting at -1 for the first boundary;
				// starts lower it and ends raise it. A piece is kept only while p < 0 and the two
				// boundaries differ, so equal locations give no zero-length piece. With starts 100
				// and 150 followed by ends 200 and 300, the pieces are 100-150, 150-200 and
				// 200-300.
				int p = -1;
				for ( int i=1; i<bounds.length; i++) {
					AnnotationBoundary right = bounds[i];
					if ( p < 0 && left.getLocation() < right.getLocation()) {
						// this portion of the genome does not overlap any other exons for this gene
						ExonID exonID = new ExonID();
						exonID.geneAnnot = gene;
						exonID.start = left.getLocation();
						exonID.end = right.getLocation();
						geneExons.add(exonID);
					}
					
					if ( right instanceof AnnotationStart ) {
						p--;
					}
					else {
						p++;
					}
					left = right;
				}
				// now fix up adjacency.  
				ExonID exon = geneExons.get(0);
				for ( int i=1; i<geneExons.size(); i++) {
					ExonID next = geneExons.get(i);
					if ( exon.end == next.start) {
						exon.end--;  // one of the exons must drop a base because there can be no overlap
					}
					exon = next;
				}
				// Naming runs per gene after the ends are fixed and before the gene's pieces join
				// the full list.
				ExonID.nameExons(geneExons);
				ids.addAll(geneExons);
			}
		}
		return ids;
	}
	
	public void toBedFormat(File bedFile) throws Exception {
		PrintStream stream = new PrintStream(bedFile);
		for ( Annotation exon : this.getAll()) {
			// The BED name uses the locus, then the sequence name, then gene_name, joined to the
			// piece's Name with an underscore.
			String geneName = null;
			Object locus = exon.getAttributeValue("locus");
			if (locus != null) {
				geneName = (String)locus;
			}
			else {
				Object seqName = exon.getAttributeValue("sequence_name");
				geneName = (String)seqName;
			}
			if ( geneName == null) {
				geneName = (String) exon.getAttributeValue("gene_name");
			}
			String exonName = String.format("%s_%s",geneName, exon.getAttributeValue("Name"));
			// BED starts are 0-based, so a piece at 11-20 is written 10-20, and every score is 1000.
			stream.printf("%s\t%d\t%d\t%s\t1000\t%s\n",exon.getChromosome(),exon.getStart()-1,exon.getEnd(),exonName,exon.getStrand());
		}
	}
	
	public static void main(String[] args) throws Exception {
		File gtf = new File("/net/labserver/vol9/References/WS260/c_elegans.PRJNA13758.WS260.annotations.WormBase.gff3");
		// Writes the pieces of a WormBase GFF3 to a new GFF3 file through the inherited save.
		NonOverlapping non = NonOverlapping.fromGFF(gtf);
		PrintStream stream = new PrintStream("/net/labserver/vol9/References/WS260/NonOverlappingExons.gff3");
		non.save(stream);
	}
}
