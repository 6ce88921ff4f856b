/*
 * Loads tab-separated peak-cluster rows into an htsjdk interval tree keyed by genomic span, then
 * answers overlap queries for BED regions and mutation records, sums covered bases per chromosome
 * by TF count, and writes a target-gene by TF signal matrix. Each constructor reads a header line
 * and builds a PeakCluster from the header and the fields of every later row. All reports read the
 * shared tree, so a constructor must fill it first. The two constructors differ in how each
 * cluster's interval and chromosome name are formed.
 */
package org.caldanix.chipseq;

import htsjdk.samtools.util.Interval;
import htsjdk.samtools.util.IntervalTreeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.caldanix.gene.model.Annotation;
import org.caldanix.gene.model.ModelFromGFF;
import org.caldanix.tfs.AllTFs;
import org.caldanix.tfs.TF_DB;
import org.caldanix.tfs.TF_Data;

public class PeakClusterFile 
{
	/**
	 * Raw map whose values are PeakCluster objects, cast back on every read; a later cluster with
	 * an interval identical to an earlier one replaces it.
	 */
	IntervalTreeMap tree;
	File file;
	
	public PeakClusterFile(File file) throws Exception
	{
		tree = new IntervalTreeMap();
		this.file = file;
		BufferedReader r = new BufferedReader(new FileReader(file));
		// The header is handed to PeakCluster with every row; an empty file throws here because
		// readLine returns null.
		String[] heads = r.readLine().split("\t");
		String line = r.readLine();
		while (line != null)
		{
			String[] fields = line.split("\t");
			PeakCluster cl = new PeakCluster(heads, fields, null);
			String chromo = cl.chromo;
			// The chromosome name is kept as written in the file, so queries must use the same
			// naming.
			Interval interval = new Interval(chromo, cl.minPos, cl.maxPos);
			tree.put(interval, cl);
			line = r.readLine();
		}
		r.close();
	}
	
	/**
	 * Intervals are centred on the mean position, e.g. meanPos 1000 with discWidth 50 gives
	 * 950..1050.
	 */
	public PeakClusterFile(File file, int discWidth) throws Exception // used if only mean peak location is known
	{
		tree = new IntervalTreeMap();
		this.file = file;
		BufferedReader r = new BufferedReader(new FileReader(file));
		String[] heads = r.readLine().split("\t");
		String line = r.readLine();
		while (line != null)
		{
			String[] fields = line.split("\t");
			PeakCluster cl = new PeakCluster(heads, fields, null);
			String chromo = cl.chromo;
			// Every "chr" substring is removed, so "chrII" becomes "II" and "chrM" becomes "M",
			// which is then renamed "MtDNA".
			chromo = chromo.replace("chr", "");
			if (chromo.equals("M")) chromo = "MtDNA";
			Interval interval = new Interval(chromo, cl.meanPos-discWidth, cl.meanPos+discWidth);
			tree.put(interval, cl);
			line = r.readLine();
		}
		r.close();
	}
	
	/**
	 * Returns the live tree rather than a copy, so changes made through it affect later queries.
	 */
	public IntervalTreeMap getTreeMap() { return tree; }
	
	/**
	 * Writes one report row per cluster overlapping each BED region; a region with no overlap
	 * still gets a row with NA counts, and only its start is reported.
	 */
	public void overlaps(File bed, File report) throws Exception
	{
		PrintStream out = new PrintStream(report);
		out.println("Chromosome\tLocation\tTF_Count\tPeakCount");
		BufferedReader r = new BufferedReader(new FileReader(bed));
		String line = r.readLine(); // skip header
		int count = 0;
		line = r.readLine();
		while (line != null)
		{
			String[] fields = line.split("\t");
			String chromo = fields[0];
			int start = Integer.parseInt(fields[1]);
			int end = Integer.parseInt(fields[2]);
			Collection c = overlaps(chromo, start, end);
			if (c.isEmpty())
			{
				out.printf("%s\t%d\tNA\tNA\n",chromo,start);
			}
			else
			{
				for (Object obj : c)
				{
					PeakCluster pc = (PeakCluster)obj;
					int pcount = pc.getPeakCount();
					int tfcount = pc.getTFCount();
					out.printf("%s\t%d\t%d\t%d\n",chromo,start,tfcount,pcount);
				}
			}
			line = r.readLine();
			count++;
		}
		out.close();
	}
	
	/**
	 * Matches only intervals on exactly this chromosome name.
	 */
	public Collection overlaps(String chromo, int start, int end)
	{
		Interval interval = new Interval(chromo,start,end);
		return tree.getOverlapping(interval); 
	}
	
	/**
	 * For each mutation row, queries clusters overlapping the span from column 4's position, with
	 * the length taken from column 5, and writes one row per overlapping cluster.
	 */
	public void annotateMMP(File mmpFile, File outFile) throws Exception
	{
		AllTFs alltfs = new AllTFs();
		PrintStream out = new PrintStream(outFile);
		out.println("strain\tchr\tpos\twt_dna\tmut_dna\tfeature\ttarget\ttargetIsTF\tTFclusterSize\tclusterTFs");
		BufferedReader r = new BufferedReader(new FileReader(mmpFile));
		String line = r.readLine(); // skip header
		String[] heads = line.split("\t");
		
		line = r.readLine();
		while (line != null)
		{
			String[] fields = line.split("\t");
			
			int loc = Integer.parseInt(fields[4]);
			int end = 0;
			String d = fields[5];
			// For example, "12N" gives end 12, so the query covers loc..loc+12.
			if (d.endsWith("N")) // length given as a count followed by N, with a two-character prefix when it contains '+'
			{
				if (d.contains("+"))
				{
					end = Integer.valueOf(d.substring(2,d.length()-1));
				}
				else
				{
					end = Integer.valueOf(d.substring(0,d.length()-1));
				}
			}
			else
			{
				// A plain sequence such as "ACG" gives end 2 (loc..loc+2); a single base leaves
				// end 0, a one-position query.
				if (fields[5].length() > 1)// cover the whole wild-type sequence
				{
					end = fields[5].length()-1;
				}
			}
			Collection overlaps = this.overlaps(fields[3], loc, loc+end);
			
			if (overlaps.size() > 0)
			{
				Object[] clusters = overlaps.toArray();
				for (int i=0; i<clusters.length; i++)
				{
					PeakCluster pc = (PeakCluster)clusters[i];
					
					out.printf("%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%d\t",fields[2],fields[3],fields[4],fields[5],fields[6],
								fields[7],pc.targetGene,Boolean.toString(alltfs.containsGeneName(pc.targetGene)),
								pc.tfDataMap.size());
					// TF names are listed only for clusters of at most 40 TFs; larger clusters
					// leave the last column empty but still end the row.
					if (pc.tfDataMap.size() <= 40)
					{
						Collection<String> tfs = pc.getTFs();
						boolean first = true;
						for (String tf : tfs)
						{
							if (!first) out.printf(",");
							out.print(tf);
							first = false;
						}
					}
					out.println();
				}
			}	

			line = r.readLine();
		}
		r.close();
		out.close();
		
	}
	
	/**
	 * Maps each chromosome to TF count → total bases of clusters with that count; overlapping
	 * clusters are each counted, so a sum can exceed the chromosome length.
	 */
	public TreeMap<String,TreeMap<Integer,Integer>> coverage()
	{
		TreeMap<String,TreeMap<Integer,Integer>> result = new TreeMap<>();
		
		for (Object obj : tree.values())
		{
			PeakCluster cl = (PeakCluster)obj;
			
			String chromo = cl.getChromosome();
			TreeMap<Integer,Integer> perChromo = result.get(chromo);
			if (perChromo == null)
			{
				perChromo = new TreeMap<>();
				result.put(chromo, perChromo);
			}
			
			int tfcount = cl.getTFCount();
			// Inclusive span, e.g. start 100 and end 199 give 100 bases.
			int bases = cl.getEnd() - cl.getStart() + 1;
			
			Integer sum = perChromo.get(tfcount);
			if (sum == null) sum = bases;
			else sum += bases;
			perChromo.put(tfcount, sum);
		}
		
		return result;
	}
	
	/**
	 * Turns a peak rank, the cluster's TF count and the report's maxCount into one signal value;
	 * the matrix keeps the largest value per TF.
	 */
	interface SignalMath
	{
		abstract double calculate(double rank, int tfCount, int maxtfCount);
	}
	
	
	/**
	 * Writes three files: the per-cluster size table, a TargetTFs listing beside outFile, and the
	 * gene-by-TF matrix. Only clusters with a named target and a TF count in minCount..maxCount
	 * inclusive are used.
	 */
	public void reportPeakSignalForTargets(File outFile, File sizeFile, int minCount, int maxCount, SignalMath sm, TF_DB tfdb, ModelFromGFF geneModel) throws Exception
	{
		// make a map of target genes assigned to lists of PeakClusters
		TreeMap<String,List<PeakCluster>> targets = new TreeMap<>();
		TreeSet<String> allTFs = new TreeSet<>();

		for (Object obj : tree.values())
		{
			PeakCluster cl = (PeakCluster)obj;
			// Skips both a missing target and the literal text "null".
			if ( ( cl.targetGene != null ) && ( !cl.targetGene.equals("null") ) )
			{
				int cnt = cl.tfDataMap.size();
				if ( ( minCount <= cnt ) & ( cnt <= maxCount ) )
				{
					// Columns are built only from TFs seen in kept clusters.
					allTFs.addAll(cl.getTFs());
					List<PeakCluster> peaks = targets.get(cl.targetGene);
					if (peaks == null)
					{
						peaks = new ArrayList<>();
						targets.put(cl.targetGene, peaks);
					}
					peaks.add(cl);
				}
			}
		}
		
		// make a table of the targets and TF cluster sizes
		PrintStream out = new PrintStream(sizeFile);
		for (String target : targets.keySet())
		{
			List<PeakCluster> peakList = targets.get(target);
			for (PeakCluster cl : peakList)
			{
				// One CSV row per kept cluster, grouped by target in sorted order.
				out.printf("%s,%s,%d\n",target,cl.chromo,cl.tfCount);
			}
		}
		out.close();
		
		
		// make a matrix of genes vs TFs and fill it in
		out = new PrintStream(outFile);
		out.print("sequence,gene,wbgene");
		
		// tab delimited table of all the TF's
		PrintStream tout = new PrintStream(new File(outFile.getParent(),"TargetTFs"));
		tout.println("sequence\tgene\twbgene");
		
		TreeMap<String,Integer> tfLoc = new TreeMap<>();
		int loc = 0;
		// Column order follows the sorted TF names; tfLoc maps each name to its column index. With
		// a tfdb, headers show the WBGene id and TargetTFs gets a row per TF.
		for (String tf : allTFs)
		{
			String x = tf; // default in case no usable tfdb object is present
			if (tfdb != null)
			{
				TF_Data data = tfdb.getTF(tf);
				x = data.getWBGene();
				tout.printf("%s\t%s\t%s\n",data.getSequence(),data.getGene(),data.getWBGene());
			}
			out.printf(",%s",x);
			tfLoc.put(tf, loc);
			loc++;
		}
		out.println();
		tout.close();
		
		// now the main body
		for (String target : targets.keySet())
		{
			double[] signal = new double[allTFs.size()];
			Arrays.fill(signal, 0.0);
			
			// keep the highest signal of each TF over all PeakClusters for this target
			List<PeakCluster> peakList = targets.get(target);
			for (PeakCluster cl : peakList)
			{

				for (Map.Entry<String,PeakCluster.TF_Data> entry : cl.tfDataMap.entrySet())
				{
					PeakCluster.TF_Data tfdata = entry.getValue();
					String tfName = entry.getKey();
					// Every TF in a kept cluster was added to allTFs, so this lookup finds a
					// column.
					int col = tfLoc.get(tfName);
					double dval = sm.calculate(tfdata.rank , cl.tfDataMap.size(), maxCount);
					// Because columns start at 0, a value of 0 or below leaves a column at 0.
					if (signal[col] < dval)
					{
						signal[col] = dval;
					}
				}
			}
			
			// The first three columns are the target's three name forms from the gene model.
			String[] trip = geneModel.geneNameTriplet(target);
			out.printf("%s,%s,%s",trip[0],trip[1],trip[2]);
			for (double d : signal)
			{
				out.printf(",%.6f", d);
			}
			
			out.println();
		}
		out.close();
	}

	public static void main(String[] args) throws Exception
	{
		File pdir = new File("/net/labshare/vol9/ChipSeqPipeline/WormPeakClustersPostEmbPriorityTSS");
		File pclus = new File(pdir,"PeakClusters.200");
		PeakClusterFile c = new PeakClusterFile(pclus);
		PrintStream out = new PrintStream(new File(pdir,"coverage.tsv"));
		out.println("\t1\t2\t3-10\t11-100\t>100\tTotal");
		TreeMap<String,TreeMap<Integer,Integer>> cover = c.coverage();
		for (String chromo : cover.keySet())
		{
			int total = 0;
			int[] sub = new int[] {0,0,0,0,0};
			// Bins are TF counts ≤1, 2, 3–10, 11–100 and 101–1000; e.g. a count of 7 fails marks 1
			// and 2, then lands in bin 2. Counts above 1000 add to the total only.
			int[] marks = new int[] {1,2,10,100,1000};
			TreeMap<Integer,Integer> map = cover.get(chromo);
			for (Integer ctfs : map.keySet())
			{
				int bases = map.get(ctfs);
				total += bases;
				for (int i=0; i<marks.length; i++)
				{
					if (ctfs <= marks[i])
					{
						sub[i] += bases;
						break;
					}
				}
			}
			out.printf("%s",chromo);
			for (int i=0; i<marks.length; i++)
			{
				out.printf("\t%d",sub[i]);
			}
			
			out.printf("\t%d\n",total);
		}
		
		out.close();
		
		
		File gffFile = new File("/net/labshare/vol9/References/WS260/c_elegans.PRJNA13758.WS260.annotations.WormBase.gff3");
		Annotation.remapChromo = true;

		ModelFromGFF geneModel = new ModelFromGFF(gffFile);
		
		File targetFile = new File(pdir,"PeakClusters.200.targets.2-70_rankOnly.csv");
		File sizeFile = new File(pdir,"PeakClusters.200.targets.2-70_rankOnly.sizes.csv");

		// For example, with rank 3, 10 TFs and maxCount 70, jackson gives 3 × 61 = 183; exp5
		// ignores the rank.
		SignalMath jackson = (r,ctfs,m) -> { return r * ( 1 + m - ctfs ); };
		SignalMath exp10 = (r,ctfs,m) -> { return r * Math.exp( -ctfs / 10.0 ); };
		SignalMath exp5 = (r,ctfs,m) -> { return Math.exp(-ctfs/5.0);};
		SignalMath rankOnly = (r,ctfs,m) ->  { return r; };
		// Keeps clusters of 2 to 70 TFs and uses the raw rank as the signal.
		c.reportPeakSignalForTargets(targetFile, sizeFile, 2, 70, rankOnly, new TF_DB(), geneModel);
	}
	

}
