package org.caldanix.chipseq;

import java.io.File;

/**
 * A pipeline output file named TF_strain_stage_Rep.suffix, e.g. lin-39_OP18_L3_Rep1.scaled.bigWig,
 * lin-39_OP18_L3_Input.tagAlign.bigWig or lin-39_OP18_L3_Peaks.bigBed. The rep is Rep0 (pooled)
 * to Rep4, Input or Peaks.
 */
public class ModernFile {
	File file;
	String[] tokens;

	public ModernFile(File file) {
		this.file = file;
		tokens = file.getName().split("\\.")[0].split("_");
	}

	public String getTF() {
		return tokens[0];
	}

	/**
	 * TF_strain_stage
	 */
	public String getExperiment() {
		return String.format("%s_%s_%s", tokens[0], tokens[1], tokens[2]);
	}

	public String getRep() {
		return tokens[3];
	}

	/**
	 * The file name without its last suffix, dots made underscores: unique for each track.
	 */
	public String getRepID() {
		String name = fileName();
		return name.substring(0, name.lastIndexOf(".")).replace(".", "_");
	}

	public String fileName() {
		return file.getName();
	}
}
