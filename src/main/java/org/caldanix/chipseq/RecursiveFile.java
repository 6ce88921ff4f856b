package org.caldanix.chipseq;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A directory searched with all its subdirectories.
 */
public class RecursiveFile {
	File dir;

	public RecursiveFile(String dir) {
		this.dir = new File(dir);
	}

	/**
	 * The files whose names end with suffix, in path order.
	 */
	public List<File> findFiles(String suffix) {
		List<File> ret = new ArrayList<File>();
		findFiles(dir, suffix, ret);
		return ret;
	}

	private void findFiles(File d, String suffix, List<File> ret) {
		File[] files = d.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				findFiles(file, suffix, ret);
			} else if (file.getName().endsWith(suffix)) {
				ret.add(file);
			}
		}
	}
}
