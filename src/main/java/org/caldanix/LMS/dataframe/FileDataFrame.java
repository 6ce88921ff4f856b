package org.caldanix.LMS.dataframe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A DataFrame read from a csv file: a header line, then one comma separated line per row, the form
 * that DataFrame.save and DataSet.saveAs write. The frame is named after the file, without its
 * extension.
 */
public class FileDataFrame extends DataFrame {

	public FileDataFrame(File file) throws Exception {
		name = file.getName();
		if (name.lastIndexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));

		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = reader.readLine();
		if (line != null) {
			headers.addAll(Arrays.asList(line.split(",", -1)));
		}
		while ((line = reader.readLine()) != null) {
			frame.add(new ArrayList<String>(Arrays.asList(line.split(",", -1))));
		}
		reader.close();
	}

	public void save(File file) throws Exception {
		PrintStream stream = new PrintStream(file);
		save(stream);
		stream.close();
	}
}
