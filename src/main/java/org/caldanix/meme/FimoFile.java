package org.caldanix.meme;

import htsjdk.samtools.util.Interval;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * A FIMO result table (fimo.tsv: motif_id, motif_alt_id, sequence_name, start, stop, strand,
 * score, p-value, q-value, matched_sequence). The sequences are peak windows named chr:start-end
 * (as AnnotatedChipSeqBedFile.saveAsFasta writes them: start 0-based, end exclusive), so each hit
 * is placed on the genome in the same BED convention.
 */
public class FimoFile {
	// motif ID -> hits, each an interval on the genome named by its matched sequence
	TreeMap<String,List<Interval>> hits = new TreeMap<>();

	public FimoFile(File file) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.isEmpty() || line.startsWith("#") || line.startsWith("motif_id")) {
				continue;
			}
			String[] tokens = line.split("\t");
			String seqName = tokens[2];
			int colon = seqName.lastIndexOf(':');
			int dash = seqName.lastIndexOf('-');
			String chromo = seqName.substring(0, colon);
			int seqStart = Integer.valueOf(seqName.substring(colon + 1, dash));
			// FIMO counts from 1 within the sequence, both ends inclusive
			int start = seqStart + Integer.valueOf(tokens[3]) - 1;
			int end = seqStart + Integer.valueOf(tokens[4]);
			List<Interval> list = hits.get(tokens[0]);
			if (list == null) {
				list = new ArrayList<>();
				hits.put(tokens[0], list);
			}
			list.add(new Interval(chromo, start, end, tokens[5].equals("-"), tokens[tokens.length - 1]));
		}
		reader.close();
	}

	public Iterable<String> getMotifIDs() {
		return hits.keySet();
	}

	/**
	 * For every motif, its hits that lie wholly within the interval (given in the peak's BED
	 * coordinates); a motif without such hits maps to an empty collection.
	 */
	public TreeMap<String,Collection> getContainedIn(Interval interval) {
		TreeMap<String,Collection> ret = new TreeMap<>();
		for (String motif : hits.keySet()) {
			List<Interval> contained = new ArrayList<>();
			for (Interval hit : hits.get(motif)) {
				if (hit.getContig().equals(interval.getContig()) && hit.getStart() >= interval.getStart()
						&& hit.getEnd() <= interval.getEnd()) {
					contained.add(hit);
				}
			}
			ret.put(motif, contained);
		}
		return ret;
	}
}
