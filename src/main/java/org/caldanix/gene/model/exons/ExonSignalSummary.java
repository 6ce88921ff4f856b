/*
 * Averages one bedGraph signal over pieces of each protein-coding gene's exons. A piece is the
 * span between two consecutive exon boundaries while at least one exon is open. Both result
 * methods run the same boundary walk: buldResult prints one CSV line per piece, and buildResult
 * fills a float array in walk order. main builds one such array per bedGraph file in a directory
 * and writes them side by side as sample columns. It matches rows to the ExonID list from
 * NonOverlapping.buildExonIds, which walks the same model the same way.
 */
package org.caldanix.gene.model.exons;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.caldanix.chipseq.BedGraph;
import org.caldanix.gene.model.Annotation;
import org.caldanix.gene.model.AnnotationBoundary;
import org.caldanix.gene.model.AnnotationStart;
import org.caldanix.gene.model.ModelFromGFF;

public class ExonSignalSummary {
	
	ModelFromGFF model;
	BedGraph bedGraph;
	
	public ExonSignalSummary(BedGraph bed, ModelFromGFF gffModel) {
		this.model = gffModel;
		this.bedGraph = bed;
	}
	
	public void buldResult(PrintStream stream) {
		String locus;
		String seqID;
		String chromo;
		String geneID;
		List<Annotation> genes = this.model.getGenesByBiotype("protein_coding");
		for ( Annotation gene : genes) {
			seqID = (String)gene.getAttributeValue("sequence_name");
			Object obj;
			locus = seqID;
			if ( (obj=gene.getAttributeValue("locus")) != null) {
				locus = (String)obj;
			}
			geneID = gene.getGeneID();
			// The model already names chromosomes as the bedGraph does (I becomes chrI).
			chromo = gene.getChromosome();
			List<AnnotationBoundary> boundaries = this.model.getExonBoundaries(geneID);
			AnnotationBoundary[] bounds = boundaries.toArray(new AnnotationBoundary[0]);
			AnnotationBoundary left = bounds[0];
			// p counts open exons as a negative number. It starts at -1 for the first boundary,
			// each start lowers it and each end raises it, so p < 0 means the span from left to
			// right lies in some exon. For starts at 100 and 150 followed by ends at 200 and 300,
			// the pieces are 100-150, 150-200 and 200-300, and p finishes at 0.
			int p = -1;
			for ( int i=1; i<bounds.length; i++) {
				AnnotationBoundary right = bounds[i];
				if ( p < 0 && left.getLocation() < right.getLocation()) {
					double ave = this.bedGraph.getAverage(chromo, left.getLocation(), right.getLocation());
					int len = right.getLocation()-left.getLocation();
					// Each line holds the gene ID, the locus (or the sequence name when there is
					// no locus), the sequence name, start, end, length as end minus start, and the
					// average to three decimals.
					stream.printf("%s,%s,%s,%d,%d,%d,%.3f\n", geneID,locus,seqID,
							left.getLocation(), right.getLocation(), len, ave);
				}
				
				if ( right instanceof AnnotationStart ) {
					p--;
				}
				else {
					p++;
				}
				left = right;
			}
		}
	}
	
	public float[] buildResult(int size) {
		// size must be at least the number of pieces the walk yields, or the write into ret runs
		// past its end; slots after the last piece stay 0.
		float[] ret = new float[size];
		String chromo;
		String geneID;
		int counter = 0;
		List<Annotation> genes = this.model.getGenesByBiotype("protein_coding");
		for ( Annotation gene : genes) {
			geneID = gene.getGeneID();
			chromo = gene.getChromosome();
			List<AnnotationBoundary> boundaries = this.model.getExonBoundaries(geneID);
			AnnotationBoundary[] bounds = boundaries.toArray(new AnnotationBoundary[0]);
			AnnotationBoundary left = bounds[0];
			int p = -1;
			for ( int i=1; i<bounds.length; i++) {
				AnnotationBoundary right = bounds[i];
				if ( p < 0 && left.getLocation() < right.getLocation()) {
					double ave = this.bedGraph.getAverage(chromo, left.getLocation(), right.getLocation());
					ret[counter++] = (float)ave;
				}
				if ( right instanceof AnnotationStart ) {
					p--;
				}
				else {
					p++;
				}
				left = right;
			}
		}
		return ret;
	}

	public static void main(String[] args) throws Exception {
		List<float[]> list = new ArrayList<float[]>();
		List<String> samples = new ArrayList<String>();
		ModelFromGFF gff3 = new ModelFromGFF(new File("/net/labserver/vol9/References/WS245/AllWormBase.withTransposon.gff3"));
		List<ExonID> exonIDs = NonOverlapping.buildExonIds(gff3);
		String[] all = new File(args[0]).list();
		// Sorting the names fixes the order of the sample columns in the output.
		Arrays.sort(all);
		for ( String f : all) {
			File file = new File(args[0], f);
			if ( file.getName().endsWith("bedGraph")) {
				System.out.println(file.getName());
				samples.add(file.getName().replace(".bedGraph", ""));
				BedGraph bed = new BedGraph(file.getPath());
				ExonSignalSummary summary = new ExonSignalSummary(bed,gff3);
				// exonIDs.size() fits because buildExonIds counts pieces over the same model and
				// genes in the same order, so slot i of every vector matches entry i of exonIDs.
				float[] result = summary.buildResult(exonIDs.size());
				list.add(result);
			}
		}
		PrintStream stream = new PrintStream(new File(args[0],"FACSExonSignalSummary"));
		stream.print("Exon,WBGene,Common,Sequence,Chr,Start,End,Length");
		for ( String s : samples) {
			stream.printf(",%s", s);
		}
		stream.println();
		int i = 0;
		for ( ExonID exonID : exonIDs ) {
			String geneID = exonID.geneAnnot.getGeneID();
			String seqID = (String)exonID.geneAnnot.getAttributeValue("sequence_name");
			String locus = seqID;
			Object obj = exonID.geneAnnot.getAttributeValue("locus");
			if ( obj != null) locus = (String)obj;
			String chr = exonID.geneAnnot.getChromosome();
			stream.printf("%s,%s,%s,%s,%s,%d,%d,%d", exonID.id, geneID, locus, seqID, chr, exonID.start, exonID.end, exonID.end-exonID.start);
			for ( float[] vec : list) {
				stream.printf(",%.3f",vec[i]);
			}
			stream.println();
			i++;
		}
		stream.close();
	}
}
