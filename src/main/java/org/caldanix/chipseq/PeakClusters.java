package org.caldanix.chipseq;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The peak files of a directory.
 */
public class PeakClusters {

	/**
	 * Every file of dir, in name order. A modENCODE name (TF:stage=..:strain=..#...) gives the
	 * file's TF and stage; other files take the TF from each peak's name.
	 */
	public static List<PeakFile> PeakFiles(File dir, String chromoPrefix) throws Exception {
		List<PeakFile> ret = new ArrayList<PeakFile>();
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (!file.isFile()) {
				continue;
			}
			if (file.getName().split(":|#").length >= 10) {
				ModencodeFile modencode = new ModencodeFile(file);
				PeakFile peakFile = new PeakFile(file, modencode.TF, chromoPrefix, "S");
				peakFile.stage = modencode.stage;
				ret.add(peakFile);
			} else {
				ret.add(new PeakFile(file, null, chromoPrefix, "S"));
			}
		}
		return ret;
	}
}
