/*
 * Walks the annotated genes of each chromosome in interval-tree order and writes one tab-separated
 * row per adjacent gene pair. Each row holds the pair's layout (containment, orientation, strands,
 * lengths, gap) and its operon status. For each expression matrix it adds a missing-data flag and
 * one distance per configured measure, then binned counts of ChIP-seq peak positions over the
 * first gene, the gap and the second gene. The constructor fixes the measures, printHeading writes
 * the columns in that same order, and study drives displayPair, also pairing genes nested inside a
 * larger gene.
 */
package org.caldanix.singlecell.expression;

import htsjdk.samtools.util.IntervalTree;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.caldanix.LMS.dataframe.investigator.measure.AngleMeasure;
import org.caldanix.LMS.dataframe.investigator.measure.JensenShannonMetric;
import org.caldanix.LMS.dataframe.investigator.measure.LabeledManhattan;
import org.caldanix.LMS.dataframe.investigator.measure.NamedEuclidean;
import org.caldanix.LMS.dataframe.investigator.transform.LenTo1;
import org.caldanix.LMS.dataframe.investigator.transform.Normalization;
import org.caldanix.LMS.dataframe.investigator.transform.SumTo1;
import org.caldanix.bedformat.SingleBasePositionTree;
import org.caldanix.chipseq.PeakClusters;
import org.caldanix.chipseq.PeakFile;
import org.caldanix.gene.model.Annotation;
import org.caldanix.gene.model.AnnotationGFF;
import org.caldanix.gene.model.GeneIntervals;
import org.caldanix.gene.model.ModelFromGFF;
import org.caldanix.operon.OperonGFF3;

public class AdjacentGenesStudy {

	/**
	 * Keyed and iterated in sorted label order, which sets the order of the expression columns in
	 * both the heading and each row.
	 */
	TreeMap<String,SingleCellExprMat> 		exprMats;
	HashMap<DistanceMeasure,Normalization>	normalizations = new HashMap<DistanceMeasure,Normalization>();
	/**
	 * List order fixes the order of the distance columns within each matrix's block.
	 */
	ArrayList<DistanceMeasure>				distMeasures = new ArrayList<DistanceMeasure>();


	public AdjacentGenesStudy() throws Exception {
		DistanceMeasure dm;

		dm = new LabeledManhattan();
		distMeasures.add(dm);
		normalizations.put(dm,new SumTo1());

		dm = new NamedEuclidean();
		distMeasures.add(dm);
		normalizations.put(dm,new SumTo1());

		dm = new JensenShannonMetric();
		distMeasures.add(dm);
		normalizations.put(dm,new SumTo1());

		// The angle measure gets vectors scaled to unit length; the other three get vectors scaled
		// to sum to 1.
		dm = new AngleMeasure();
		distMeasures.add(dm);
		normalizations.put(dm,new LenTo1());

		exprMats = PrefixMaps.getWormExpressionMatrices();
	}


	/**
	 * Builds six fields joined by sep: IN, OV or AP for whether a1 contains, overlaps or lies
	 * apart from a2; orientation; both strands; a1's length; the bases between them; and a2's
	 * length.
	 */
	static String classify(Annotation a1, Annotation a2, String sep) {
		StringBuilder build = new StringBuilder();
		if (a1.contains(a2)) {
			build.append("IN");
		}
		else if (a1.overlaps(a2)) {
			build.append("OV");
		}
		else {
			build.append("AP");
		}
		build.append(sep);

		// SS for equal strands; otherwise TT when a1 is on plus and HH when it is not.
		if (a1.getStrand().equals(a2.getStrand())) {
			build.append("SS");
		}
		else if (a1.getStrand().equals("+")) {
			build.append("TT");
		}
		else {
			build.append("HH");
		}
		build.append(sep);
		build.append(a1.getStrand());
		build.append(sep);
		build.append(a2.getStrand());
		build.append(sep);
		build.append(a1.getLength());
		build.append(sep);

		if (a1.contains(a2)) {
			build.append("NA");
		}
		else {
			// Gap between the genes: with a1 ending at 1000 and a2 starting at 1051 this gives 50;
			// an overlap gives a negative value, e.g. a start of 990 gives -11.
			build.append(a2.getStart()-a1.getEnd()-1);
		}
		build.append(sep);
		build.append(a2.getLength());
		return build.toString();
	}


	/**
	 * Counts how many of the two genes have an operon entry; when both do, only the first operon
	 * listed for each is compared.
	 */
	public static String operonStatus(OperonGFF3 opGFF, Annotation a1, Annotation a2) {
		int nOp = 0;  // number of the two genes that are in an operon
		if (opGFF.getOperons(a1.getGeneID()) != null) {
			nOp++;
		}
		if (opGFF.getOperons(a2.getGeneID()) != null) {
			nOp++;
		}
		if (nOp == 0) {
			return "NOP";   // not in any operon
		}
		else if(nOp == 1) {
			return "OP1";   // only one is in an operon
		}
		else {  // nOp == 2
			String op1 = opGFF.getOperons(a1.getGeneID()).get(0);
			String op2 = opGFF.getOperons(a2.getGeneID()).get(0);
			if (op1.equals(op2)) {
				return "OP2";   // both in the same operon
			}
			else {
				return "OPX";   // in different operons
			}
		}
	}

	/**
	 * True for null, an empty array, or one with no value above zero.
	 */
	static boolean noData(double[] x) {
		if (x != null) {
			for (int i=0; i<x.length; i++) {
				if (x[i] > 0.0) {
					return false;
				}
			}
		}
		return true;
	}



	/**
	 * Column order must stay in step with displayPair: per matrix label a Zero column then one per
	 * measure, then nBins columns each for the first gene, the gap and the second gene.
	 */
	private void printHeading(int nBins, PrintStream stream) {
		stream.print("Gene1\tGene2\tOperonStatus\tRelationship\tOrientation\tStrand1\tStrand2\tGene1Bases\tInterBases\tGene2Bases");

		for (String label : exprMats.keySet()) {
			stream.printf("\t%sZero",label);
			for (DistanceMeasure dm : distMeasures) {
				stream.printf("\t%s_%s_%s", label,dm.toString(), normalizations.get(dm).toString());
			}
		}
		for (int i=0; i<nBins; i++) {
			stream.printf("\tLower%d",i);
		}
		for (int i=0; i<nBins; i++) {
			stream.printf("\tMid%d",i);
		}
		for (int i=0; i<nBins; i++) {
			stream.printf("\tUpper%d",i);
		}
		stream.println();
	}

	private void displayPair(AnnotationGFF current, AnnotationGFF next, OperonGFF3 opFile, int nBins, SingleBasePositionTree tree, PrintStream stream) {
		stream.printf("%s\t%s\t%s\t%s",current.getGeneName(),next.getGeneName(),operonStatus(opFile,current,next),classify(current,next,"\t"));

		for (String label : exprMats.keySet()) {
			double[] currentExpr = exprMats.get(label).getGeneExpression(current.getGeneID());
			double[] nextExpr = exprMats.get(label).getGeneExpression(next.getGeneID());
			boolean currentNoData = noData(currentExpr);
			boolean nextNoData = noData(nextExpr);

			// The Zero column counts how many of the two genes lack data (2, 1 or 0); distances
			// are computed only when both have some, otherwise each is NA.
			if (currentNoData || nextNoData) {
				if (currentNoData && nextNoData) {
					stream.print("\t2");
				}
				else {
					stream.print("\t1");
				}
				for (DistanceMeasure dm : distMeasures) {
					stream.printf("\tNA");
				}
			}
			else {
				stream.print("\t0");
				for (DistanceMeasure dm : distMeasures) {
					Normalization norm = normalizations.get(dm);
					double[] n1 = norm.normalize(currentExpr);
					double[] n2 = norm.normalize(nextExpr);
					double d = dm.compute(n1, n2);
					stream.printf("\t%.4f",d);
				}
			}
		}
		stream.print(histogram(nBins,current,next,tree));
		stream.println();
	}

	private String histogram(int nBins, AnnotationGFF current, AnnotationGFF next, SingleBasePositionTree tree) {
		String s1 = histogram(nBins,current.getChromosome(), current.getStart(), current.getEnd(),tree);
		// The gap range is empty when the genes touch or overlap, so its bins are all zero.
		String s2 = histogram(nBins,current.getChromosome(), current.getEnd()+1, next.getStart()-1,tree);
		String s3 = histogram(nBins,current.getChromosome(), next.getStart(), next.getEnd(),tree);
		return "\t"+s1+"\t"+s2+"\t"+s3;
	}

	/**
	 * Bins peak positions within start..end: pos+s is the 1-based offset, scaled by nBins/d. With
	 * start 101, end 200 and 10 bins, position 101 goes to bin 0, 110 to bin 1, and 200 computes
	 * 10, clamped to 9.
	 */
	private String histogram(int nBins,String chromo, int start, int end, SingleBasePositionTree tree) {
		// count the number of peaks in each bin
		int n = nBins-1;
		int[] counts = new int[nBins];
		if (start <= end) {
			int s = 1-start;
			int d = end-start+1;
			for (int pos : tree.getContained(chromo,start,end)) {
				int index = Math.floorDiv((nBins*(pos+s)),d);   // bin of the position
				index = Math.min(index, n);  // in the last bin due to rounding
				counts[index]++;
			}
		}

		// display the results
		StringBuilder builder = new StringBuilder();
		builder.append(counts[0]);
		for (int i=1; i<counts.length; i++) {
			builder.append("\t");
			builder.append(counts[i]);
		}
		return builder.toString();
	}


	public static void main(String[] args) throws Exception {
		study(new File("/net/labshare/vol2/home/user1/worm/ce11"), "/nfs/labshare/AdjacentGeneSingleCellDistanceChip.tab",
				new File("/net/labshare/vol9/References/WS260/operons.gff3"),
				new File("/net/labshare/vol9/References/WS260/c_elegans.PRJNA13758.WS260.annotations.WormBase.gff3"));
	}

	static void study(File peakDir, String out, File operons, File gffFile) throws Exception {
		int nBins = 10;

		List<PeakFile> oldDCCFileList = PeakClusters.PeakFiles(peakDir,"");
		PeakFile[] chipSeqPeaks = oldDCCFileList.toArray(new PeakFile[0]);
		// One position tree is built from all peak files found in the directory, and every
		// histogram queries it.
		SingleBasePositionTree sbptree = new SingleBasePositionTree(chipSeqPeaks);

		PrintStream stream = new PrintStream(out);

		// parse the operons
		OperonGFF3 opFile = new OperonGFF3(operons);

		Annotation.remapChromo = true;
		ModelFromGFF gff = new ModelFromGFF(gffFile);
		GeneIntervals geneInts = new GeneIntervals(gff);

		AdjacentGenesStudy study = new AdjacentGenesStudy();
		study.printHeading(nBins,stream);

		int n = 0;
		TreeSet<String> set = new TreeSet<String>();
		// adjacent gene pairs
		for (String chromo : gff.getChromosomes()) {
			IntervalTree tree = geneInts.getTree(chromo);
			Iterator iter = tree.iterator();
			AnnotationGFF    inside = null;
			// The first gene of each chromosome seeds current; every later gene is paired with it
			// in turn.
			AnnotationGFF		current = (AnnotationGFF) ((IntervalTree.Node) iter.next()).getValue();
			while (iter.hasNext()) {
				AnnotationGFF next = (AnnotationGFF) ((IntervalTree.Node) iter.next()).getValue();
				study.displayPair(current, next,opFile,nBins,sbptree, stream);

				// When next lies inside current, current stays as the enclosing gene. For A
				// containing B then C, pairs A-B, A-C and B-C are written and A is recorded; a
				// later gene outside A then becomes current.
				if (!current.contains(next)) {
					current = next;
					inside = null;
				}
				else {
					if (inside != null) {
						study.displayPair(inside, next,opFile,nBins,sbptree, stream);
						set.add(current.getGeneName());
						n++;
					}
					inside = next;
				}
			}
		}
		// Enclosing genes that hold at least two nested genes are listed on standard output.
		for (String g : set) {
			System.out.println(g);
		}
	}
}
