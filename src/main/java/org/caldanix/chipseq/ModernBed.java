/*
 * Loads a BED-like file into per-chromosome lists of BindSite token arrays, then runs passes over
 * them. The passes sort sites by coordinate, cluster them by coordinate gap or by DBSCAN, write
 * clustered or colored track files, and extend records with naming or nearest-gene columns. The
 * static helpers drive these passes from command-line arguments, and main runs the gap-size sweep.
 * The token arrays are the shared state, and later passes depend on columns earlier ones added.
 * For example, clusterColorBed reads the cluster number from the last column that reportClusters
 * writes.
 */
package org.caldanix.chipseq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.math3.ml.clustering.Cluster;
import org.apache.commons.math3.ml.clustering.DBSCANClusterer;
import org.caldanix.formats.GFF3;

public class ModernBed {

	static String[] clusterColors = {"0,0,255", "0,255,0", "255,0,0"};
	/**
	 * Limits for clusterColors: up to 10 sites uses index 0, up to 100 uses index 1, and larger
	 * clusters use index 2.
	 */
	int[] clusterSizes = {10, 100};

	File file;
	/**
	 * Keyed by chromosome with any "chr" prefix removed, so "chrII" is stored as "II" and "chrM"
	 * as "MtDNA".
	 */
	TreeMap<String,List<BindSite>> records;
	String gene;
	String stage;
	String strain;


	public ModernBed(File file) throws Exception {
		this.file = file;
		init();
	}
	
	public final void init() throws Exception {
		records = new TreeMap<String,List<BindSite>>();
		
		BufferedReader reader = new BufferedReader(new FileReader(file));
		
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			// Each space, tab or comma is its own separator, so two adjacent separators yield an
			// empty token.
			String[] tokens = line.split(" |\t|,");
			if (tokens[0].startsWith("chr")) {
				tokens[0] = tokens[0].substring(3);
				if (tokens[0].equals("M")) tokens[0] = "MtDNA";
			}
			
			// A list is created only when a site is added to it, so every list built here is
			// non-empty and keeps file order.
			List<BindSite> recordList = records.get(tokens[0]);
			if (recordList == null) {
				recordList = new ArrayList<BindSite>();
				records.put(tokens[0], recordList);
			}
			recordList.add(new BindSite(tokens));
		}
		reader.close();
	}
	
	/**
	 * Orders each chromosome's sites by ascending coordinate; the gap clustering in cluster(List,
	 * double) assumes this order.
	 */
	public void sortSites() {
		for (List<BindSite> siteList : records.values()) {
			siteList.sort(new BindSiteComparator());
		}
	}
	
	/**
	 * Groups runs of consecutive sites that share the cluster number in the last column and writes
	 * each run as a colored line. Sites on chromosomes starting with "M" are skipped.
	 */
	public void clusterColorBed(PrintStream stream, String label, String desc) { 
		stream.printf("track name=\"%s\" description=\"%s\" visibility=2 itemRgb=\"On\"\n", label, desc);
		for (List<BindSite> recordList : records.values()) {
			ArrayList<BindSite> bsInCluster = new ArrayList<BindSite>();
			// Because no cluster number is -1, the first site always starts a new run, and the
			// empty run passed to writeCluster prints nothing.
			int currentCluster = -1;
			for (BindSite bs : recordList) {
				String[] record = bs.tokens;
				String chr = record[0];
				if (chr.startsWith("M")) continue;
				
				// The last column must parse as an integer, or a NumberFormatException is thrown.
				int cluster = Integer.valueOf(record[record.length - 1]);
				if (cluster == currentCluster) {
					bsInCluster.add(bs);
				} else {
					// new cluster, write out current one
					writeCluster(stream, bsInCluster);
					bsInCluster.clear();
					currentCluster = cluster;
					bsInCluster.add(bs);
				}
			}
			// the last cluster of the chromosome
			writeCluster(stream, bsInCluster);
		}
	}
	
	/**
	 * The run size picks the color: 5 sites give index 0, 50 give 1, and 150 stay at 2. An empty
	 * run keeps index 2 but prints no lines.
	 */
	private void writeCluster(PrintStream stream, List<BindSite> bsInCluster) {
		int n = bsInCluster.size();
		// clusters larger than every size limit get the last color
		int colorIndex = clusterSizes.length;
		if (n > 0) {
			for (int i = 0; i < clusterSizes.length; ++i) {
				if (n <= clusterSizes[i]) {
					colorIndex = i;
					break;
				}
			}
		}
		for (BindSite clbs : bsInCluster) {
			String[] record = clbs.tokens;
			// Restores the "chr" prefix and writes start, end, the name from column 15, score 0,
			// the strand from column 6, start and end again, and the color.
			stream.printf("chr%s\t%s\t%s\t%s\t0\t%s\t%s\t%s\t%s\n",
					record[0], record[1], record[2], record[14], record[5], record[1], record[2], clusterColors[colorIndex]);
		}
	}
	
	/**
	 * Pools every site, sorts them by ascending score and numbers them from 1 in that order, so P1
	 * is the lowest score. Each chromosome list is cleared and refilled in score order, so the
	 * lists are no longer sorted by coordinate. strain, gene and stage come from parseFilename;
	 * unset, they format as "null".
	 */
	public void enhance() {
		ArrayList<BindSite> all = new ArrayList<BindSite>();
		for (List<BindSite> recordList : records.values()) {
			all.addAll(recordList);
			recordList.clear();
		}
		all.sort(new ScoreComparator());
		
		int i = 0;
		for (BindSite bs : all) {
			String[] tokens = bs.tokens;
			++i;
			// Start 100 and end 350 give 250; both columns must parse as integers.
			int del = Integer.valueOf(tokens[2]) - Integer.valueOf(tokens[1]);
			String id = String.format("ce_%s_%s_%s_WA", strain, gene, stage);
			// With strain S, gene G and stage T the name becomes "ce_S_G_T_WA:P1".
			tokens[3] = String.format("%s:P%d", id, i);
			String[] outTokens = new String[tokens.length + 8];
			for (int j = 0; j < tokens.length; ++j) {
				outTokens[j] = tokens[j];
			}
			int index = tokens.length;
			outTokens[index] = Integer.toString(del);
			++index;
			outTokens[index] = id;
			++index;
			outTokens[index] = "ce";
			++index;
			outTokens[index] = strain;
			++index;
			outTokens[index] = gene;
			++index;
			outTokens[index] = stage;
			++index;
			outTokens[index] = "WA";
			++index;
			outTokens[index] = "stn";
			// The list exists because it was cleared above, not removed.
			List<BindSite> recordList = records.get(tokens[0]);
			recordList.add(new BindSite(outTokens));	
		}
	}
	
	/**
	 * Appends eight columns to each site: a gene name and a distance for each of the four GFF3
	 * lookups. A missing name is written as "na" with distance -1.
	 */
	public void addTargets(GFF3 gff) {
		for (List<BindSite> recordList : records.values()) {
			for (int rec = 0; rec < recordList.size(); ++rec) {
				String[] tokens = recordList.get(rec).tokens;
				String[] outTokens = new String[tokens.length + 8];
				for (int j = 0; j < tokens.length; ++j) {
					outTokens[j] = tokens[j];
				}
				
				String chr = tokens[0];
				// Built from the unextended tokens only to read its coordinate, which is truncated
				// to int.
				BindSite bs = new BindSite(tokens);
				int loc = (int) bs.getCoord();

				int index = tokens.length;
				String lowerPlus = gff.lowerPlus(chr, loc);
				int lowerPlusDist = -1;
				if (lowerPlus == null) {
					lowerPlus = "na";
				} else {
					GFF3.Entry entry = gff.getEntry(lowerPlus);
					// Measured from the gene's end: loc 1000 and end 800 give 200.
					lowerPlusDist = loc - entry.end;
				}
				outTokens[index++] = lowerPlus;
				outTokens[index++] = Integer.toString(lowerPlusDist);
				
				String lowerMinus = gff.lowerMinus(chr, loc);
				int lowerMinusDist = -1;
				if (lowerMinus == null) {
					lowerMinus = "na";
				} else {
					GFF3.Entry entry = gff.getEntry(lowerMinus);
					lowerMinusDist = loc - entry.end;
				}
				outTokens[index++] = lowerMinus;
				outTokens[index++] = Integer.toString(lowerMinusDist);

				String upperPlus = gff.upperPlus(chr, loc);
				int upperPlusDist = -1;
				if (upperPlus == null) {
					upperPlus = "na";
				} else {
					GFF3.Entry entry = gff.getEntry(upperPlus);
					// Measured to the gene's start: start 1300 and loc 1000 give 300.
					upperPlusDist = entry.start - loc;
				}
				outTokens[index++] = upperPlus;
				outTokens[index++] = Integer.toString(upperPlusDist);

				String upperMinus = gff.upperMinus(chr, loc);
				int upperMinusDist = -1;
				if (upperMinus == null) {
					upperMinus = "na";
				} else {
					GFF3.Entry entry = gff.getEntry(upperMinus);
					upperMinusDist = entry.start - loc;
				}
				outTokens[index++] = upperMinus;
				outTokens[index++] = Integer.toString(upperMinusDist);
				
				// Replaced in place, so the list size and the loop index stay valid.
				recordList.set(rec, new BindSite(outTokens));				
			}	
		}	
	}

	
	/**
	 * Writes each site as tab-separated tokens in chromosome-key order; opening the FileWriter in
	 * append mode keeps the file's earlier content.
	 */
	public void appendTo(File dest) throws Exception {
		PrintWriter writer = new PrintWriter(new FileWriter(dest, true));
		for (List<BindSite> recordList : records.values()) {
			for (BindSite bs : recordList) {
				String tokens[] = bs.tokens;
				for (int i = 0; i < tokens.length - 1; ++i) {
					writer.printf("%s\t", tokens[i]);
				}
				writer.printf("%s\n", tokens[tokens.length -1]);
			}
		}
		writer.close();
	}
	
	/**
	 * Takes underscore-separated parts 8, 9 and 11 as gene, strain and stage; a name with fewer
	 * than 11 parts throws.
	 */
	public void parseFilename() {
		String name = file.getName();
		String[] tokens = name.split("_");
		gene = tokens[7];
		stage = tokens[10];
		strain = tokens[8];
	}
	
	/**
	 * Prints each site of bed that is absent from this object's list for the same chromosome.
	 * List.contains makes the match depend on how BindSite defines equality.
	 */
	public void notClustered(ModernBed bed, PrintStream stream) {
		for (String chr : bed.records.keySet()) {
			List<BindSite> bedList = bed.records.get(chr);
			List<BindSite> clusteredList = records.get(chr);
			for (BindSite site : bedList) {
				if (clusteredList == null || !clusteredList.contains(site)) {
					site.shortPrint(stream);
				}
			}
		}
	}
	
	/**
	 * Commons Math DBSCAN with epsilon as the neighbourhood radius; noise points are left out of
	 * the returned clusters.
	 */
	public List<Cluster> cluster(List<BindSite> sites, double epsilon, int minPts) {
		DBSCANClusterer clusterer = new DBSCANClusterer(epsilon, minPts);
		return clusterer.cluster(sites);
	}
	
	/**
	 * Within a cluster, points are sorted before clusters are ordered by first point, which
	 * ClusterComparator needs. Numbering restarts at 1 on each chromosome because reportClusters
	 * counts locally.
	 */
	public void cluster(PrintStream stream, double epsilon, int minPts) {
		for (List<BindSite> list : records.values()) {
			List<Cluster> clusterList = cluster(list, epsilon, minPts);
			
			// sort cluster by location of first point in the cluster
			for (Cluster cluster : clusterList) {
				List<BindSite> bsList = cluster.getPoints();
				bsList.sort(new BindSiteComparator());
			}
			clusterList.sort(new ClusterComparator());

			reportClusters(stream, clusterList);
		}
	}
	
	public void reportClusters(PrintStream stream, List<Cluster> clusterList) {
		int c = 0;
		for (Cluster cl : clusterList) {
			++c;
			List<BindSite> bsList = cl.getPoints();
			for (BindSite bs : bsList) {
				for (int i = 0; i < bs.tokens.length; ++i) {
					stream.printf("%s\t", bs.tokens[i]);
				}
				// The cluster number becomes the last column, which clusterColorBed later parses.
				stream.printf("%d\n", c);
			}
		}
		
	}


	/**
	 * Splits sorted sites wherever the gap to the previous site exceeds delta. Coordinates 100,
	 * 150 and 400 with delta 100 give {100,150} and {400}. The gap is measured from the previous
	 * site, so a chain of close sites can span far more than delta.
	 */
	public List<Cluster> cluster(List<BindSite> sites, double delta) {
		ArrayList<Cluster> ret = new ArrayList<Cluster>();
		
		Cluster cluster = new Cluster();
		ret.add(cluster);
		
		// An empty list throws here.
		double previous = sites.get(0).getCoord();
		for (BindSite site : sites) {
			if (site.getCoord() - previous <= delta) {
				cluster.addPoint(site);
			} else {
				cluster = new Cluster();
				ret.add(cluster);
				cluster.addPoint(site);
			}
			previous = site.getCoord();
		}
		
		return ret;
	}
	
	public Map<String,List<Cluster>> cluster(double delta) {
		TreeMap<String,List<Cluster>> ret = new TreeMap<String,List<Cluster>>();
		for (String chr : records.keySet()) {
			List<BindSite> siteList = records.get(chr);
			List<Cluster> clusters = cluster(siteList, delta);
			ret.put(chr, clusters);
		}
		return ret;
	}
	
	
	/**
	 * args[0] is the bed file and args[1..3] are the start, end and step of delta. For each delta
	 * it prints the cluster count and a 50-bin histogram of cluster sizes.
	 */
	public static void clusterAnalysis(String[] args) throws Exception {
		int nBins = 50;
		int topBin = 100;
		// Here 100/50 gives 2, so size 1 goes to bin 0, size 3 to bin 1, and any size from 98 up
		// to bin 49.
		double ratio = (double) topBin / (double) nBins;
		ModernBed bed = new ModernBed(new File(args[0]));
		bed.sortSites();
		
		double start = Double.valueOf(args[1]);
		double end = Double.valueOf(args[2]);
		double inc = Double.valueOf(args[3]);
		
		int previousN = 0;
		// Repeated double addition can drift past end, so the last intended delta may not run.
		for (double delta = start; delta <= end; delta += inc) {
			Map<String, List<Cluster>> map = bed.cluster(delta);
			int nClusters = 0;
			int[] singles = new int[nBins];
			for (int i = 0; i < singles.length; ++i) {
				singles[i] = 0;
			}
			for (List<Cluster> clusterList : map.values()) {
				nClusters += clusterList.size();
				for (Cluster cluster : clusterList) {
					int index = Math.min(nBins - 1, (int) (cluster.getPoints().size() / ratio));
					singles[index] += 1;
				}
			}
			
			System.out.printf("%f\t%d\t", delta, nClusters);
			for (int single : singles) {
				System.out.printf("%d\t", single);
			}
			System.out.println();
			
			previousN = nClusters;
		}
		
	}

	/**
	 * With args "p.bed", "500" and "3" the output is "p_500_3.clustered.bed"; args[0] must contain
	 * ".bed". The argument strings are used verbatim in the name.
	 */
	public static String clusterBed(String[] args) throws Exception {
		ModernBed bed = new ModernBed(new File(args[0]));
		
		String inFile = args[0].substring(0, args[0].indexOf(".bed"));
		String outFile = String.format("%s_%s_%s.clustered.bed", inFile, args[1], args[2]);
		PrintStream stream = new PrintStream(outFile);
		
		bed.cluster(stream, Double.valueOf(args[1]), Integer.valueOf(args[2]));
		stream.close();
		
		return outFile;
	}
	
	/**
	 * Turns "x.clustered.bed" into "x.clustered.colored.bed" and uses "x" as the track name and
	 * description. A name without the suffix makes substring throw.
	 */
	public static String colorCluster(String args) throws Exception {
		ModernBed bed = new ModernBed(new File(args));
		
		int index = args.lastIndexOf(".clustered.bed");
		String base = args.substring(0, index);
		String fName = String.format("%s.clustered.colored.bed", base);
		PrintStream stream = new PrintStream(fName);
		bed.clusterColorBed(stream, base, base);
		stream.close();
		return fName;
	}
	
	public static void notClustered(String[] args) throws Exception {
		ModernBed bed = new ModernBed(new File(args[0]));
		ModernBed clusteredBed = new ModernBed(new File(args[1]));
		
		// For "p_500_3.clustered.bed" the base is "p_500_3." and the output is
		// "p_500_3.unclustered.bed".
		int index = args[1].lastIndexOf("clustered.bed");
		String base = args[1].substring(0, index);
		String fName = String.format("%sunclustered.bed", base);
		PrintStream stream = new PrintStream(fName);
		stream.printf("track name=\"%sunclustered\" description=\"%s peaks not included in a cluster\" visibility=2 itemRgb=\"On\"\n",
				base, base);
		clusteredBed.notClustered(bed, stream);
	}
	
	public static void main(String[] args) throws Exception {
		clusterAnalysis(args);
	}
	
	/**
	 * Inner classes that need an enclosing ModernBed instance; all three sort ascending.
	 */
	public class ScoreComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			BindSite bs1 = (BindSite) o1;
			BindSite bs2 = (BindSite) o2;
			
			return Double.compare(bs1.getScore(), bs2.getScore());
		}
		
	}
	
	public class BindSiteComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			BindSite bs1 = (BindSite) o1;
			BindSite bs2 = (BindSite) o2;
			
			return Double.compare(bs1.getCoord(), bs2.getCoord());
		}
		
	}
	
	/**
	 * Compares first points only, so both clusters must be non-empty and already sorted.
	 */
	public class ClusterComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			Cluster c1 = (Cluster) o1;
			List<BindSite> l1 = c1.getPoints();
			Cluster c2 = (Cluster) o2;
			List<BindSite> l2 = c2.getPoints();
			
			BindSite bs1 = l1.get(0);
			BindSite bs2 = l2.get(0);
			return Double.compare(bs1.getCoord(), bs2.getCoord());
		}
	}
}
