package org.caldanix.gene.model;

import htsjdk.samtools.util.Interval;
import htsjdk.samtools.util.IntervalTree;
import htsjdk.samtools.util.IntervalTree.Node;
import htsjdk.samtools.util.IntervalTreeMap;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.caldanix.bedformat.BedBase;

/**
 * Transcripts are indexed twice: in per-strand interval trees for overlap and next-gene searches,
 * and in a per-chromosome map keyed by transcription start for nearest-start searches.
 */
public class GeneTargets {
	
	ModelFromGFF gff;
	/**
	 * Keys are positive-strand coordinates. Any strand other than "-" lands here.
	 */
	IntervalTreeMap posStrand = new IntervalTreeMap();
	/**
	 * Keys are complement coordinates, so the 3' direction points to higher positions on both
	 * strands and one search routine serves both.
	 */
	IntervalTreeMap negStrand = new IntervalTreeMap();
	TreeMap<String,TreeMap<Integer,Annotation>> tssMap = new TreeMap<>();
	int failed;
	
	public GeneTargets(File gffFile) throws Exception {
		this(new ModelFromGFF(gffFile));
	}

	public GeneTargets(ModelFromGFF gff) throws Exception {
		this.gff = gff;
		TreeMap<String,Annotation> mRNA = gff.all_mRNA();
		for (Map.Entry<String,Annotation> e:mRNA.entrySet()) {		
			Annotation a = e.getValue();
			String transcriptID = e.getKey();
			String chromo = a.getChromosome();
			TreeMap<Integer, Annotation> chrMap = tssMap.get(chromo);
			if (chrMap == null) {
				chrMap = new TreeMap<Integer,Annotation>();
				tssMap.put(chromo, chrMap);
			}
			saveAnnotTSS(a, chrMap);
			
			// use complement coordinates for negative strand
			if (a.getStrand().equals("-")) {
				Interval interval = new Interval(chromo,
						gff.complement(chromo,a.getEnd()),
						gff.complement(chromo,a.getStart()),
					    a.getStrand().equals("-"),
						transcriptID);
				negStrand.put(interval, a);
			} else {			
				Interval interval = new Interval(chromo,a.getStart(),a.getEnd(),a.getStrand().equals("-"),transcriptID);
				posStrand.put(interval,a);
			}
		}
	}
	
	/**
	 * Key is the transcript start: getStart for "+", getEnd otherwise. When two transcripts share
	 * a key, the longer one wins (larger end on "+", smaller start otherwise).
	 */
	public final void saveAnnotTSS(Annotation annot, TreeMap<Integer,Annotation> map) {
		if (annot.getStrand().equals("+")) {
			Annotation current = map.get(annot.getStart());
			if (current == null || current.getEnd() < annot.getEnd()) {
				map.put(annot.getStart(), annot);
			}
		} else {
			Annotation current = map.get(annot.getEnd());
			if (current == null || current.getStart() > annot.getStart()) {
				map.put(annot.getEnd(), annot);
			}			
		}
	}
	
	public Set<String> getChromosomes() {
		return gff.getChromosomes();
	}
	
	/**
	 * @param loc the location which may be in the cluster interval
	 */
	public boolean threePrimeCluster(BedBase bed, int loc, PrintStream stream) {
		String chromo = bed.getChromosome();
		
		// cluster is positive strand gene
		if (posStrand.debugGetTree(chromo) != null && threePrimeCluster(bed, loc, posStrand.debugGetTree(chromo), stream)) {
			return true;
		}
		
		// maybe its a negative strand gene
		if (negStrand.debugGetTree(chromo) == null) { // no negative strand genes on this chromosome
			return false;
		}
		return threePrimeCluster(bed, gff.complement(chromo, loc), negStrand.debugGetTree(chromo), stream);
	}
	
	/**
	 * This method can only handle positive strand genes, since it assumes that the cluster
	 * is to the right of the gene
	 */
	public boolean threePrimeCluster(BedBase bed, int loc, IntervalTree tree, PrintStream stream) {
		
		// find the 3prime intra gene that overlaps the bed location
		Node intra = null;
		List<Node> overs = getOverlappers(tree,loc);
		if (!overs.isEmpty()) {
			intra = closestOverlapper(overs,loc);
		}
		if (intra != null) {
			// get the next interval
			removeNodes(overs,tree);
			// With every overlapper removed, min returns the first interval ordered at or after
			// (loc,loc), which is the next gene downstream.
			Node next = tree.min(loc,loc);
			// The overlappers must go back, because these trees are shared by every later query.
			addNodes(overs, tree);
			
			if (next != null) {
				Annotation nextA = (Annotation)next.getValue();
				Annotation intraA = (Annotation)intra.getValue();
				if (!intraA.getGeneName().equals(nextA.getGeneName())) {
					// This is downstream gap over upstream gap. If loc equals the gene start, the
					// divisor is zero and the double division gives Infinity or NaN.
					double r = (double)(next.getStart()-loc)/(loc-intra.getStart());
					stream.printf("%s\t%d\t%d\t%f\n", bed.toString(),loc-intra.getStart(),next.getStart()-loc,r);
					return true;
				}
			}
		}	
		return false;
	}
	
	/**
	 * There can be different location for cluster start and end.  The gene.txt file
	 * uses the cluster end, while other similar data uses the cluster start.  Pick
	 * the cluster end, so that there is a tie breaker if both neighboring genes are equi distance.
	 * The gene in the 3' direction is the target, so the cluster end is to the right
	 * of the target only if it is not in the target.
	 * Maybe there is a characteristic "multiplier" between the distances to the 
	 * right and left genes that places the target?
	 */
	public Annotation negStrandTarget(String chromo, int loc) {
		// The negative tree holds complement coordinates, so the search uses the complemented
		// location. Distances below use original coordinates, with getEnd as the start of a
		// negative transcript.
		int compLoc = gff.complement(chromo, loc);
		Annotation ret = null;
		
		IntervalTree negTree = negStrand.debugGetTree(chromo);
		IntervalTree posTree = posStrand.debugGetTree(chromo);
		if (negTree != null) {
			
			// find the closest negative intragenic interval that overlaps the cluster target location
			Node intra = null;
			List<Node> overs = getOverlappers(negTree,compLoc);
			if (!overs.isEmpty()) {
				intra = closestOverlapper(overs,compLoc);
			}		
			
			// get the next interval
			removeNodes(overs,negTree);
			Node next = negTree.min(compLoc,compLoc);
			addNodes(overs,negTree);
			
			if (intra != null) {
				// found two possible neighboring genes, decide which
				// is the really the target
				if (next == null) {
					ret = (Annotation)intra.getValue();
				} else {
					Annotation intraAnnot = (Annotation)intra.getValue();
					Annotation nextAnnot = (Annotation)next.getValue();
					if (!intraAnnot.getGeneID().equals(nextAnnot.getGeneID())) {						
						int intraD = intraAnnot.getEnd() - loc;
						int nextD = loc - nextAnnot.getEnd();
						// The overlapping gene is kept unless it is more than three times farther.
						// With nextD 300, intraD 900 keeps intra and intraD 901 picks next.
						if (intraD <= 3*nextD) {
							ret = (Annotation)intra.getValue();
						} else {
							ret = (Annotation)next.getValue();
						}
					} else {
						int mn = Math.min(nextAnnot.getEnd(), loc);
						int mx = Math.max(nextAnnot.getEnd(), loc);
						// Both candidates are in the same gene, so the nearer one is kept only
						// when a positive-strand start lies between.
						if (hasBlockingTSS(posTree,mn,mx)) {
							ret = (Annotation)intra.getValue();
						} else {
							ret = (Annotation)next.getValue();
						}
					}
				}
			} else {
				if (next != null) {
					ret = (Annotation)next.getValue();
				}
			}
			// see if there is another TSS in between the cluster loc and the target endpoint
			if (ret != null) {
				int mn = Math.min(ret.getEnd(), loc);
				int mx = Math.max(ret.getEnd(), loc);
				if (hasBlockingTSS(posTree,mn,mx)) {
					ret = null;
				}
			}
		}
		return ret;
	}
	
	public Annotation posStrandTarget(String chromo, int loc) {
		Annotation ret = null;
		
		IntervalTree posTree = posStrand.debugGetTree(chromo);
		IntervalTree negTree = negStrand.debugGetTree(chromo);
		if (posTree != null) {			
			// find the closest positive intragenic interval that overlaps the cluster target location
			Node intra = null;
			List<Node> overs = getOverlappers(posTree,loc);
			if (!overs.isEmpty()) {
				intra = closestOverlapper(overs,loc);
			}		
			
			// get the next interval
			removeNodes(overs,posTree);
			Node next = posTree.min(loc,loc);
			addNodes(overs,posTree);
			
			if (intra != null) {
				// found two possible neighboring genes, decide which
				// is the really the target
				if (next == null) {
					ret = (Annotation)intra.getValue();
				} else {
					Annotation intraAnnot = (Annotation)intra.getValue();
					Annotation nextAnnot = (Annotation)next.getValue();
					if (!intraAnnot.getGeneID().equals(nextAnnot.getGeneID())) {						
						// Positive-strand version of the same rule: intra is kept while intraD <=
						// 3*nextD.
						int intraD = loc - intra.getStart();
						int nextD = next.getStart() - loc;
						if (intraD <= 3*nextD) {
							ret = (Annotation)intra.getValue();
						} else {
							ret = (Annotation)next.getValue();
						}
					} else {
						int mn = gff.complement(chromo, Math.max(nextAnnot.getEnd(), loc));
						int mx = gff.complement(chromo, Math.min(nextAnnot.getEnd(), loc));						
						if (hasBlockingTSS(negTree,mn,mx)) { // complementing reverses order, min <-> max
							ret = (Annotation)intra.getValue();
						} else {
							ret = (Annotation)next.getValue();
						}
					}
				}
			} else {
				if (next != null) {
					ret = (Annotation)next.getValue();
				}
			}
			// see if there is another TSS in between the cluster loc and the target endpoint
			if (ret != null) {
				int mn = gff.complement(chromo, Math.max(ret.getStart(), loc));
				int mx = gff.complement(chromo, Math.min(ret.getStart(), loc));
				if (hasBlockingTSS(negTree,mn,mx)) {
					ret = null;
				}
			}
		}
		return ret;
	}

	/**
	 * Nodes are matched by start and end only, so each listed node is removed by its coordinates.
	 */
	public void removeNodes(List<Node> nodes, IntervalTree tree) {
		for (Node node:nodes) {
			tree.remove(node.getStart(),node.getEnd());
		}
	}
	
	public void addNodes(List<Node> nodes, IntervalTree tree) {
		for (Node node:nodes) {
			tree.put(node.getStart(),node.getEnd(),node.getValue());
		}
	}
	
	/**
	 * Overlappers are copied into a list so the tree can be changed afterwards without disturbing
	 * the iteration.
	 */
	public List<Node> getOverlappers(IntervalTree tree, int loc) {
		List<Node> nodes = new ArrayList<>();
		Iterator iter = tree.overlappers(loc, loc);
		while (iter.hasNext()) {
			Node overLapperNode = (Node)iter.next();
			nodes.add(overLapperNode);
		}
		return nodes;
	}
	
	/**
	 * Picks the overlapper with the largest start, the one whose start is nearest before loc. With
	 * starts 100 and 150 and loc 200, this gives 150. On a tie the first in the list is kept.
	 */
	public Node closestOverlapper(List<Node> nodes,int loc) {
		Node ret = null;
		int minD = Integer.MAX_VALUE;
		int count = 0;
		for (Node node:nodes) {
			count++;
			int d = loc-node.getStart();
			if (d < minD) {
				minD = d;
				ret = node;
			}
		}
		return ret;
	}
	
	// true if an interval in the tree starts strictly between s and e
	public boolean hasBlockingTSS(IntervalTree tree, int s, int e) {
		if (tree != null) {
			Iterator iter = tree.overlappers(s, e);
			while (iter.hasNext()) {
				Node node = (Node)iter.next();
				int tss = node.getStart();
				if (s < tss && tss < e) {
					return true;
				}
			}
		}
		return false;
	}
	
	public Annotation consvTarget(String chromo, int loc) {
		
		// This is reset on every call. 1 means no start within 2000 of loc. 2 means two different
		// genes are about equally near. 0 means success or a single-candidate result.
		failed = 0;
		
		Annotation ret = null;
		
		TreeMap<Integer, Annotation> chromoMap = tssMap.get(chromo);
		if (chromoMap == null) { // no transcript start on this chromosome
			failed = 1;
			return ret;
		}
		
		// finds the closed transcript start by searching both
		// forward and reverse
		Integer near = closestTSS(chromoMap, loc);
		Annotation nearAnnot = chromoMap.get(near);
		int nearD = Math.abs(near-loc);
		
		// some target must be close
		if (nearD <= 2000) {
			// remove near from the map, now search to find the next closest TSS
			chromoMap.remove(near);
			Integer next = closestTSS(chromoMap,loc);
			chromoMap.put(near, nearAnnot);
			
			if (next == null) { // only one TSS in the chromosome !!!???
				ret = nearAnnot;
			} else {			
				// Near wins outright only when next is more than 1.5 times as far. With nearD
				// 1000, a next at 1600 counts as close.
				if (Math.abs(next-loc) > 1.5*nearD) { // next is much farther than near
					ret = nearAnnot;
				} else { // next is not much farther than near, they are both close
					// are the annotations previous-next in the same gene
					if (!chromoMap.get(next).getGeneName().equals(nearAnnot.getGeneName())) { // not in same gene  **what about strand??***
						failed = 2;	
					} else { // two neighboring intervals in the same gene, choose whichever is closer
						ret = nearAnnot;
					}
				}
			}
		} else { // both are far away, fail
			failed = 1;			
		}
		return ret;
	}
	
	public int getFailed() {
		return failed;
	}
	
	/**
	 * @param annot must have locus or parent attributes
	 */
	public void reportTargetBed(BedBase bed, Annotation annot, PrintStream stream) {
		String[] tokens = bed.getTokens();
		int n = tokens.length;
		// Column 6 plus 2 is used as the cluster end position.
		int bedPos = Integer.valueOf(bed.getValue(6)).intValue()+2;
		BedBase annotBed = new BedBase(n+3,tokens);
		annotBed.setValue(n, bed.getName());
		if (annot != null) {
			String gene = null;
			Object locus = annot.getAttributeValue("locus");
			if (locus != null) {
				gene = (String)locus;
			} else {
				Object obj = annot.getAttributeValue("Parent");
				if (obj != null) {
					String parent = (String)obj;
					// Expects a Parent value with a ':' and uses the text after the first one.
					String wbGene = parent.split(":")[1];
					String[] triple = gff.nameTripletFromWBGene(wbGene);	
					gene = triple[0];
				}
			}
			annotBed.setName(gene);
			int d;
			if (annot.getStrand().equals("+")) {
				d = annot.getStart() - bedPos +1; // this is the distance from TSS to 3' cluster END
				annotBed.setValue(n+1,String.format("%d", Math.abs(d)));
			} else {
				d = bedPos - annot.getEnd() + 1;   // this is the distance from TSS to 3' cluster END
				annotBed.setValue(n+1,String.format("%d", Math.abs(d)));
			}
			// A negative d means the start lies before the cluster end in transcript direction.
			if (d < 0) {
				annotBed.setValue(n+2, "3P");
			} else {
				annotBed.setValue(n+2, "5P");
			}
			stream.println(annotBed.toString());
		} else {	
			annotBed.setName("none");
		}
		
	
	}
	
	/**
	 * @return the key of the closest location in the map
	 */
	public Integer closestTSS(TreeMap<Integer,Annotation> chromoMap, int loc) {
		Integer ret = null;
		
		// ceilingKey includes loc and lowerKey excludes it. On equal distance the lower key wins:
		// with keys 90 and 110 and loc 100, the result is 90.
		Integer high = chromoMap.ceilingKey(loc);		
		Integer low = chromoMap.lowerKey(loc);		
		if (high == null) {
			ret = low;
		} else if (low == null) {
			ret = high;
		} else {
			if (Math.abs(high-loc) < Math.abs(low-loc)) {
				ret = high;
			} else {
				ret = low;
			}
		}
		return ret;
	}
	
	/**
	 * @param loc is this cluster target
	 */
	public void reportTwoTargets(PrintStream stream, BedBase bed, int loc) {
		TreeMap<Integer,Annotation> chromoMap = tssMap.get(bed.getChromosome());
		String clustName = bed.getName();
		Entry<Integer, Annotation> low = chromoMap.lowerEntry(loc);
		reportTargetAnnotation(stream,bed,low,loc);
		// reportTargetAnnotation overwrites the bed name, so it is restored before the second
		// report.
		bed.setName(clustName);
		Entry<Integer, Annotation> high = chromoMap.ceilingEntry(loc);
		reportTargetAnnotation(stream,bed,high,loc);			
	}
	
	public String reportTargetAnnotation(PrintStream stream, BedBase bed, Entry<Integer,Annotation> e, int loc) {
		if (e != null) {
			String clustName = bed.getName();
			Annotation mRNA = e.getValue();
			String[] geneNames = gff.nameTripletFromWBGene(mRNA.getGeneName());
			String transcript = (String)mRNA.getAttributeValue("Name");
			bed.setName(String.format("%s/%s",geneNames[1],transcript));
			String status = "Out";
			if (mRNA.getStart() <= loc && loc <= mRNA.getEnd()) {
				status = "In";
			}
			String strand = mRNA.getStrand();
			int d = e.getKey() - loc;
			if (strand.equals("-")) {
				// Flipping the sign makes d relative to transcript direction. Key 500 and loc 400
				// give 100 on "+" and -100 on "-".
				d = -d;
			}
			stream.printf("%s\t%s\t%s\t%s\t%d\n", bed.toString(),clustName,strand,status,d);
			return geneNames[1];
		}
		return null;
	}
	
		
	public static void main(String[] args) throws Exception {
		File gffFile = new File("/net/labshare/vol9/WS285/c_elegans.PRJNA13758.WS285.annotations.wormbase.gff3");
		ModelFromGFF gff = new ModelFromGFF(gffFile);
		gff.all_mRNA();
	}
	

}
