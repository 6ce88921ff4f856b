package org.caldanix.chipseq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.caldanix.bedformat.ChipSeqBedRecord;

/**
 * The peaks of one narrowPeak file, per chromosome in apex order, each ranked among all the file's
 * peaks: rank k/n for the k-th weakest of n, so the strongest peak has rank 1.
 */
public class PeakFile {
	File file;
	String tf;
	String stage;
	TreeMap<String,Peak[]> peakMap = new TreeMap<String,Peak[]>();
	List<Peak> peaks = new ArrayList<Peak>();

	public PeakFile(File file) throws Exception {
		this(file, null);
	}

	public PeakFile(File file, String tf) throws Exception {
		this(file, tf, "", "S");
	}

	/**
	 * A null tf takes each peak's TF from its name. chromoPrefix is put before every chromosome
	 * name; rankBy is the column the rank follows: "S" signal, "P" p-value, "Q" q-value.
	 */
	public PeakFile(File file, String tf, String chromoPrefix, String rankBy) throws Exception {
		this.file = file;
		this.tf = tf;
		TreeMap<String,List<Peak>> lists = new TreeMap<String,List<Peak>>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.startsWith("track") || line.startsWith("#")) {
				continue;
			}
			Peak peak = new Peak(new ChipSeqBedRecord(line, chromoPrefix), tf);
			List<Peak> list = lists.get(peak.getBedRecord().getChromosome());
			if (list == null) {
				list = new ArrayList<Peak>();
				lists.put(peak.getBedRecord().getChromosome(), list);
			}
			list.add(peak);
			peaks.add(peak);
		}
		reader.close();
		for (String chromo : lists.keySet()) {
			Peak[] array = lists.get(chromo).toArray(new Peak[0]);
			Arrays.sort(array);
			peakMap.put(chromo, array);
		}

		Integer[] order = new Integer[peaks.size()];
		double[] values = new double[peaks.size()];
		for (int i = 0; i < order.length; ++i) {
			order[i] = i;
			ChipSeqBedRecord rec = peaks.get(i).getBedRecord();
			values[i] = rankBy.equals("P") ? rec.getPValue() : rankBy.equals("Q") ? rec.getQValue() : rec.getSignalValue();
		}
		Arrays.sort(order, (i, j) -> Double.compare(values[i], values[j]));
		for (int k = 0; k < order.length; ++k) {
			peaks.get(order[k]).setRank((double) (k + 1) / order.length);
		}
	}

	public Set<String> getChromosomes() {
		return peakMap.keySet();
	}

	/**
	 * Null for a chromosome without peaks.
	 */
	public Peak[] getChromosomePeaks(String chromo) {
		return peakMap.get(chromo);
	}

	public int getRecordCount() {
		return peaks.size();
	}

	public List<Peak> allPeaks() {
		return peaks;
	}

	public String getTF() {
		return tf;
	}

	public String getStage() {
		return stage;
	}
}
