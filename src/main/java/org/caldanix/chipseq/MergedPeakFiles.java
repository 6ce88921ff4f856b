/*
 * Gathers the peaks of several PeakFile inputs into one list per chromosome, sorted by apex
 * through Peak's ordering. Files can be filtered by stage, and each kept peak is renamed after its
 * file's TF and stage. The constructor builds the union of every file's chromosomes and fills the
 * map one chromosome at a time. getChromosomes and getPeaks read the map back, and
 * asNarrowPeakBedFile writes every peak's bed record in chromosome-key order.
 */
package org.caldanix.chipseq;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.caldanix.bedformat.NarrowPeakBedRecord;

public class MergedPeakFiles {
	List<PeakFile> peakFiles;
	TreeMap<String,List<Peak>> map = new TreeMap<String,List<Peak>>();

	public MergedPeakFiles(List<PeakFile> peakFiles, Set<String> stages) {
		this.peakFiles = peakFiles;
		
		Set<String> chromoSet = new TreeSet<String>();
		for (PeakFile peakFile:peakFiles) {
			chromoSet.addAll(peakFile.getChromosomes());
		}
		
		for (String chromo : chromoSet) {
			map.put(chromo, new ArrayList<Peak>());
		}
		// Each chromosome scans every file again, so a file with no peaks there adds nothing.
		for (String chromo : chromoSet) {
			map.put(chromo, mergeChromoPeaks(chromo, peakFiles, stages));
		}
		
	}
	
	public void asNarrowPeakBedFile(File outFile) throws Exception {
		PrintStream stream = new PrintStream(outFile);
		for (String chromo : this.getChromosomes()) {
			for (Peak peak : this.getPeaks(chromo)) {
				NarrowPeakBedRecord np = peak.getBedRecord();
				stream.println(np.toString());
			}
		}
		stream.close();
	}
	
	public List<Peak> mergeChromoPeaks(String chromo, List<PeakFile> peakFiles, Set<String> stages) {
		List<Peak> peakList = new ArrayList<Peak>();
		for (PeakFile file : peakFiles) {
			String stage = file.getStage();
			// An empty stage set keeps every file. Otherwise a file is dropped only when its stage
			// is known and not in the set, so with stages {L3} an "L4" file is skipped but a file
			// with a null stage is kept.
			if (!stages.isEmpty()) {
				if (stage != null && !stages.contains(stage)) continue;
			}
			String tf = file.getTF();			
			
			// With TF "X" and stage "L3" the name becomes "X_L3"; with a null stage it stays "X".
			String name = tf;
			if (stage != null) name += "_" + stage;
			
			// Runs once per kept file for each chromosome, so the same pair repeats across
			// chromosomes.
			System.out.printf("%s\t%s\n", file.tf, file.stage);

			Peak[] peaks = file.getChromosomePeaks(chromo);
			if (peaks != null) {
				for (Peak peak : file.getChromosomePeaks(chromo)) {
					// Renames the peak's own bed record, so the name also changes in the source
					// file's peaks; a file without a TF gives each peak the TF of its own name.
					peak.setName(tf != null ? name : peak.tf);
					peakList.add(peak);
				}
			}
		}
		// Sorts by apex, mixing the files' peaks in position order.
		Collections.sort(peakList);
		return peakList;
	}
	
	public Set<String> getChromosomes() {
		return map.keySet();
	}
	
	public List<Peak> getPeaks(String chromo) {
		return map.get(chromo);
	}
	
	public int nFiles() {
		return peakFiles.size();
	}
	
	public List<PeakFile> getFiles() {
		return peakFiles;
	}
}
