/*
 * Splits a file name on ':' and '#' and keeps tokens by fixed position: TF from token 0, stage and
 * strain from tokens 1 and 2, rep and seq from tokens 6 and 7, and the ID from token 9 with
 * everything from its first dot dropped.
 */
package org.caldanix.chipseq;

import java.io.File;

public class ModencodeFile {

	File file;

	String TF;
	String strain;
	String stage;
	String rep;
	String seq;
	String modencodeID;

	public ModencodeFile(File file) {
		this.file = file;
		parseModencodeName();
	}

	private void parseModencodeName() {
		String fileName = file.getName();
		String[] tokens = fileName.split(":|#");

		TF = tokens[0];
		// A token without '=' gives indexOf -1, so the whole token is kept.
		stage = tokens[1].substring(tokens[1].indexOf("=") + 1);
		strain = tokens[2].substring(tokens[2].indexOf("=") + 1);
		rep = tokens[6];
		seq = tokens[7];
		modencodeID = tokens[9];
		int dot = modencodeID.indexOf(".");
		if (dot != -1) {
			modencodeID = modencodeID.substring(0, dot);
		}
	}
}
