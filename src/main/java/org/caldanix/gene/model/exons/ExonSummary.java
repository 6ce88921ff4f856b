/*
 * Holds a table of exon rows, one ExonData per CSV line, with a header array and an index from
 * WBGene to that gene's row numbers. Rows come from one file, or are merged from several files by
 * taking the first value column of each as one sample. They can then be grouped per gene for a
 * Jensen-Shannon score, have replicate columns averaged by tissue and time, and be written back as
 * CSV.
 */
package org.caldanix.gene.model.exons;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.caldanix.LMS.dataframe.FACSSamples;

public class ExonSummary {
	String[] heads;
	ArrayList<ExonData> data = new ArrayList<ExonData>();
	TreeMap<String,List<Integer>> geneIndex = new TreeMap<String,List<Integer>>();
	
	public ExonSummary(File[] files, String[] sampleIDs ) throws Exception {
		// Row count, row order and the gene index all come from the first file. Every other file
		// is also read without a header and must list the same exons in the same order, since row
		// r is matched by position only.
		this(files[0],false);
		this.heads = new String[files.length+8];
		this.heads[0] = "ExonID";
		this.heads[1] = "WBGene";
		this.heads[2] = "GeneName";
		this.heads[3] = "Sequence";
		this.heads[4] = "Chromosome";
		this.heads[5] = "Start";
		this.heads[6] = "End";
		this.heads[7] = "Length";
		this.heads[8] = sampleIDs[0];
		ExonSummary[] summaries = new ExonSummary[files.length];
		for ( int i=1; i<files.length; i++) {
			summaries[i] = new ExonSummary(files[i],false);
			this.heads[i+8] = sampleIDs[i];
		}
		// now for each exon build in the data from the other files
		int n = this.data.size();
		for ( int r=0; r<n; r++) {
			ExonData exonData = this.data.get(r);
			// sampleIDs needs one ID per file, and only the first value column of each file is
			// kept.
			double[] v = new double[sampleIDs.length];
			v[0] = exonData.data[0];
			for ( int i=1; i<sampleIDs.length; i++) {
				v[i] = summaries[i].data.get(r).data[0];
			}
			exonData.data = v;
		}
	}
	
	public ExonSummary(File file, boolean hasHeader) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		if ( hasHeader) {
			this.heads = reader.readLine().split(",");
		}
		String line = reader.readLine();
		String currentGene = "";
		List<Integer> list = null;
		// i is the data index of the row just added, so it counts from zero after any header line.
		for ( int i=0 ; line != null; i++, line=reader.readLine() ) {
			String[] tokens = line.split(",");
			ExonData exonData = new ExonData(tokens);
			this.data.add(exonData);
			// A new index list starts whenever the WBGene differs from the previous row's, so one
			// gene's rows must be contiguous; a later run of the same gene replaces the earlier
			// list in geneIndex.
			if ( !currentGene.equals(exonData.wbgene) ) {
				currentGene = exonData.wbgene;
				list = new ArrayList<Integer>();
				this.geneIndex.put(exonData.wbgene, list);
			}
			list.add(i);
		}
	}

	public void saveTo(File file) throws Exception {
		PrintStream stream = new PrintStream(file);
		stream.print(this.heads[0]);
		for ( int i=1; i<this.heads.length; i++) {
			stream.printf(",%s",this.heads[i]);
		}
		stream.println();
		for ( ExonData exonData : this.data) {
			String[] tokens = exonData.asTokens();
			stream.print(tokens[0]);
			for ( int i=1; i<tokens.length; i++) {
				stream.printf(",%s",tokens[i]);
			}
			stream.println();
		}
		stream.close();
	}
	
	public double[][] getDataForGene(String wbgene) {
		double[][] ret = null;
		List<Integer> records = this.geneIndex.get(wbgene);
		if ( records != null) {
			ret = new double[records.size()][];
			for ( int i=0; i<ret.length; i++) {
				ExonData exonData = this.data.get(records.get(i));
				// The returned rows are the ExonData arrays themselves, so writing into them
				// changes the table; an unknown gene gives null.
				ret[i] = exonData.data;
			}
		}
		return ret;
	}
	
	public Set<String> getGenes() {
		return this.geneIndex.keySet();
	}
	
	public TreeMap JS() {
		TreeMap<Double,String> ret = new TreeMap<Double,String>();
		for ( String wbGene : this.getGenes()) {
			double[][] x = this.getDataForGene(wbGene);
			double jp = JensenShannon.compute(x);
			// Genes with equal scores share a key, and the later gene replaces the earlier one;
			// the map iterates from the lowest to the highest score.
			ret.put(jp,wbGene);
		}
		return ret;
	}
	/*
	 * Averages the sample columns that share a tissue and time point,
	 * reducing the data to one column per tissue-time pair.
	 * 
	 * Columns before dataStart are kept as they are.
	 */
	public void averageFACSReps(int dataStart) {
		// silly code to find distinct tissue,time pairs
		TreeMap<String,List<Integer>> toAvg = new TreeMap<>();  // key is FACS tissue-time, value is set of samples for that replicate set
		for ( int i=dataStart; i<this.heads.length; i++) {
			String head = this.heads[i];
			String key = FACSSamples.tissueName(head) + FACSSamples.timeString(head);
			List<Integer> list = toAvg.get(key);
			if ( list == null) {
				list = new ArrayList<Integer>();
				toAvg.put(key,list);
			}
			// Indices are stored relative to dataStart because ExonData.data holds only the value
			// columns. With value headers a, b, c, d, where a and c share a tissue-time key and b
			// and d share another, the map holds [0, 2] and [1, 3], and each row becomes two
			// averages.
			list.add(i-dataStart);
		}
		// now toAvg has size of distinct replicate sets
		for ( ExonData exonData : this.data) {
			double[] avg = new double[toAvg.size()];
			int c = 0;
			// average the data into this ordered array
			for ( String key : toAvg.keySet()) {
				double sum = 0;
				for ( Integer i : toAvg.get(key)) {
					sum += exonData.data[i];
				}
				avg[c] = sum / toAvg.get(key).size();
				c++;
			}
			exonData.data = avg;
		}
		// now there is a modest number of averaged samples for each exon
		// fix the samples headers
		String[] replace = new String[dataStart+toAvg.size()];
		for ( int i=0; i<dataStart; i++) replace[i] = this.heads[i];
		String[] keys = toAvg.keySet().toArray(new String[0]);
		int j = 0;
			for ( int i=dataStart; i<replace.length; i++) {
				replace[i] = keys[j];
				j++;
			}
		this.heads = replace;
	}
	
	public static void main(String[] args) throws Exception {
		ExonSummary summary = new ExonSummary(new File("/net/labserver/vol9/FACSBedGraphs/FACSExonSignalSummary"),true);
		// 8 skips the eight descriptive columns, ExonID through Length, that come before the
		// sample columns.
		summary.averageFACSReps(8);
		summary.saveTo(new File("/net/labserver/vol9/FACSBedGraphs/FACSExonSignalSummary.repavg"));
	}
}
