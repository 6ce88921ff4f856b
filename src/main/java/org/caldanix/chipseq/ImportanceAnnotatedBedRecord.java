package org.caldanix.chipseq;

import htsjdk.samtools.util.Interval;
import htsjdk.samtools.util.IntervalTree;
import htsjdk.samtools.util.IntervalTreeMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.caldanix.bedformat.ChipSeqBedRecord;
import org.caldanix.gene.model.Annotation;
import org.caldanix.singlecell.randomforest.ImportanceScore;

public class ImportanceAnnotatedBedRecord extends ChipSeqBedRecord{
	// defined by a bed line that is appended with two additional fields, classification and target
	String byImportanceTarget = "";
	
	// classification is one of I3, I5, GG, G5, G3
	String classification = "";

	public ImportanceAnnotatedBedRecord(String record) {
		super(record);
		
		// read in the possible last two tokens
		String tokens[] = record.split("\t");
		// Columns 14 and 15, the ones toString appends, hold classification and target; lines with
		// 13 or fewer columns leave both empty, and 14 columns leave the target empty.
		if (tokens.length > 13)
		{	classification = tokens[13];
			if (tokens.length > 14) byImportanceTarget = tokens[14];
		}
	}
	
	public ImportanceAnnotatedBedRecord(String record, String expFile, IntervalTreeMap geneTreeMap, 
			TreeMap<String, IntervalTree> geneTrees) throws Exception
	{	super(record);
		findImportanceTarget(expFile, geneTreeMap, geneTrees);
	}
	
	public void findImportanceTarget(String expFile, 
			IntervalTreeMap geneTreeMap, TreeMap<String, IntervalTree> geneTrees) throws Exception
	{	if (geneTrees == null || geneTreeMap == null) return;
		
		// find candidate targets
		TreeMap<Annotation,String> candidates = new TreeMap<Annotation,String>();
		Set<String> intra = new TreeSet<String>();
		
		// intersect current peak with the gene map
		int peakLoc = getPeakLocation();
		Interval peakInterval = new Interval(this.getChromosome(), peakLoc, peakLoc);
		Collection overlappingGene = geneTreeMap.getOverlapping(peakInterval);
		if (!overlappingGene.isEmpty())
		{	for (Iterator iterator = overlappingGene.iterator(); iterator.hasNext();)
			{	Annotation geneAnnot = (Annotation) iterator.next();
				candidates.put(geneAnnot, "Intra");
				intra.add(geneAnnot.getGeneName());
			}	
		}
		
		// find upstream gene
		IntervalTree geneTree = geneTrees.get(this.getChromosome());
		// min at peakLoc + 1 gives the first gene ordered after the peak position, taken as the
		// upstream candidate.
		IntervalTree.Node upnode = geneTree.min(peakLoc + 1, peakLoc + 1);
		if (upnode != null)
		{	Annotation upAnnot = (Annotation)upnode.getValue();
			candidates.put(upAnnot, "Up");
		}
		
		// find downstream gene
		Iterator iter = geneTree.reverseIterator(peakLoc, peakLoc);
		while (iter.hasNext())
		{	IntervalTree.Node downnode = (IntervalTree.Node)iter.next();
			Annotation downAnnot = (Annotation)downnode.getValue();
			if (downAnnot.getEnd() < peakLoc)
			{	candidates.put(downAnnot, "down");
				break;
			}
		}
			
		// find candidate with highest importance score
		Annotation bestCandidate = null;
		// Double.MIN_VALUE is the smallest positive double, so a zero or negative importance never
		// wins; on ties the first candidate in Annotation order stays.
		Double importance = Double.MIN_VALUE;
		// Candidates are keyed by Annotation, so a gene found twice keeps only its last label.
		for (Annotation candidate:candidates.keySet())
		{	Double d = ImportanceScore.getImportance(candidate.getGeneName(), this.getTF(), expFile);
			if (d != null && d > importance)
			{	importance = d;
				bestCandidate = candidate;
			}
		}
		
		// assign classification and importance target
		if (bestCandidate != null)
		{	this.byImportanceTarget = bestCandidate.getGeneName();
			// The first letter says whether any gene overlaps the peak, even if a flanking gene
			// won; the second comes from the winner, e.g. an "Up" gene on "+" gives G5 or I5.
			if (!intra.isEmpty())
			{	classification = "G";
			}
			else
			{	classification = "I";
			}
			
			String direction = candidates.get(bestCandidate);
			if (direction.equals("Intra"))
			{	classification += "G";
			}
			else if (direction.equals("Up"))
			{	if (bestCandidate.getStrand().equals("+"))
				{	classification += "5";
				}
				else
				{	classification += "3";
				}
			}
			else 
			{	if (bestCandidate.getStrand().equals("+"))
				{	classification += "3";
				}
				else
				{	classification += "5";
				}
			}
		}
	}
	
	public String getImportanceTarget()
	{	return this.byImportanceTarget;
	}
	
	public String getTargetClass()
	{	return classification;
	}
	
	/**
	 * Appends the two columns that the single-argument constructor reads back.
	 */
	@Override
	public String toString()
	{	StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append("\t");
		builder.append(classification);
		builder.append("\t");
		builder.append(this.byImportanceTarget);
		return builder.toString();
	}
}
