/*
 * Reads per-TF angle values from a tab-separated file, splitting rows whose source is Random from
 * the others. For each TF it measures how far the distribution of its target values lies from its
 * random values. Both sets are binned over -1 to 1 into proportion histograms, and the
 * Jensen-Shannon distance between them is reported per TF.
 */
package org.caldanix.singlecell.expression;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import smile.math.distance.JensenShannonDistance;

public class ChipSeqTargetTF_ExprAngle {

	TreeMap<String,ArrayList<Double>> 			targetMap = new TreeMap<String,ArrayList<Double>>();
	TreeMap<String,ArrayList<Double>> 			randomMap = new TreeMap<String,ArrayList<Double>>();


	public ChipSeqTargetTF_ExprAngle(File file) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = reader.readLine();  // skip headings
		line = reader.readLine();
		while (line != null) {
			String[] tokens = line.split("\t");
			// Column 1 holds the value, column 2 the TF name and column 3 the source.
			String tf = tokens[2];
			String source = tokens[3];
			double value = Double.valueOf(tokens[1]);
			TreeMap<String,ArrayList<Double>> map = targetMap;
			if (source.equals("Random")) {
				map = randomMap;
			}
			ArrayList<Double> list = map.get(tf);
			if (list == null) {
				list = new ArrayList<Double>();
				map.put(tf,list);
			}
			list.add(value);
			line = reader.readLine();
		}
		reader.close();
	}

	public TreeMap<String, Double> JSD(int nBins) {
		TreeMap<String, Double> ret = new TreeMap<String,Double>();
		for (String tf : targetMap.keySet()) {
			ArrayList<Double> targetList = targetMap.get(tf);
			// a TF without Random rows is compared with an empty list, so its distance is NaN
			ArrayList<Double> randomList = randomMap.getOrDefault(tf, new ArrayList<Double>());
			ret.put(tf,JSD(targetList,randomList,nBins));
		}
		return ret;
	}

	public Double JSD(ArrayList<Double> targetList, ArrayList<Double> randomList, int nBins) {
		double minVal = -1;
		double maxVal = 1;
		double[] targetHist = histogram(targetList,nBins,minVal,maxVal);
		double[] randomHist = histogram(randomList,nBins,minVal,maxVal);
		JensenShannonDistance jsd = new JensenShannonDistance();
		return jsd.d(targetHist, randomHist);
	}

	/**
	 * Bins are keyed by their upper limit; ceilingEntry picks the first limit at or above a value,
	 * so a value on a limit falls in the lower bin and anything below minVal lands in the first
	 * bin. With 40 bins over -1..1 each is 0.05 wide, and 0.12 goes to the bin ending near 0.15,
	 * index 22.
	 */
	public double[] histogram(ArrayList<Double> values, int nBins, double minVal, double maxVal) {
		double delta = (maxVal - minVal)/nBins;
		// define upper limits of bins
		TreeMap<Double,Integer> map = new TreeMap<Double,Integer>();
		for (int i=1; i<=nBins; i++) {
			map.put(minVal + delta*i, 0);
		}
		// count the number in each bin
		double[] ret = new double[nBins];
		int total=0;
		for (Double value : values) {
			Map.Entry<Double,Integer> e = map.ceilingEntry(value);
			if (e == null) {  // above the last upper limit, put in the last bin
				e = map.lastEntry();
			}
			map.put(e.getKey(), e.getValue()+1);
			total++;
		}
		// express as a proportion
		int i=0;
		// TreeMap iteration is ascending, so proportions come out in bin order.
		for (Double bin : map.keySet()) {
			Integer count = map.get(bin);
			ret[i] = (double) count/total;
			i++;
		}
		return ret;
	}

	/**
	 * For each stage group, writes one line per TF with its distance over 40 bins to a file named
	 * after the input with _JSD added.
	 */
	public static void main(String[] args) throws Exception {
		String[] stageGroups = {"emb","L2","YA","lineage"};
		for (String stageGroup: stageGroups) {
			File file = new File(String.format("/net/labshare/vol9/ChipSeqPipeline/TF_Angle_2_84_%s.tsv",stageGroup));
			PrintStream stream = new PrintStream(file.getPath().replace(".tsv", "_JSD.tsv"));
			ChipSeqTargetTF_ExprAngle angle = new ChipSeqTargetTF_ExprAngle(file);
			TreeMap<String, Double> jsd = angle.JSD(40);
			stream.println("TF\tAngle_jsd");
			for (String tf : jsd.keySet()) {
				stream.printf("%s\t%f\n",tf,jsd.get(tf));
			}
			stream.close();
		}
	}
}
