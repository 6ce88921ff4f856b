/*
 * Builds and launches a Grid Engine batch job. Setter options are written as '#$' header lines by
 * initializeQsub, the caller writes commands such as runJavaClass through the returned writer, and
 * run closes that writer. run then either executes the qsub file locally or submits it with qsub
 * through a wrapper script run over ssh. Options set after initializeQsub never reach the file.
 * latestErrorFiles reports the newest error file per program in the running directory.
 */
package org.caldanix.grid;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class GridSubmit {

	String runID;
	String program;
	File qsub;
	File runningDirectory;
	ArrayList<String> options;
	PrintWriter writer;
	boolean local = false;
	int memory;
	int slots = 1;
	public GridSubmit(String runID, String program, File dir) {
		this.runID = runID;
		this.program = program;
		runningDirectory = dir;
		runningDirectory.mkdirs();
		// options and qsub are set only after this exec succeeds; if it throws, the constructor
		// returns with both left null.
		try {
			Runtime.getRuntime().exec(String.format("mkdir -p %s", runningDirectory.getPath()));
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return;
		}
		options = new ArrayList<String>();
		qsub = qsubFile();
	}
	
	public void addOption(String option) {
		options.add(option);
	}
	
	public void setMemory(int gigs) {
		// Kept for runJavaClass, whose -Xms is memory times slots, so set it before writing that
		// line.
		memory = gigs;
		addOption(String.format("-l mfree=%dG",gigs));
	}
	public void setRuntime(int hours) {
		addOption(String.format("-l h_rt=%d:0:0",hours));
	}
	public void setQueue(String queue) {
		if (queue.equals("sage")) {
			addOption(String.format("-P %s",queue));
		}
		else if (queue.equals("local")) {
			local = true;
		}
	}
	public void setSlots(int slots) {
		this.slots = slots;
		if (slots > 1) {
			addOption(String.format("-pe serial %d",slots));
			addOption(String.format("-binding linear_automatic:%d\n",slots));
		}
	}
	public void setConcurrent(int con) {
		addOption(String.format("-tc %d",con));
	}
	public void setArrayjob(String range) {
		addOption(String.format("-t %s", range));
	}
	public void run() throws Exception{
		writer.close();
		if (local) {
			ProcessBuilder pb = new ProcessBuilder(qsub.getPath());
			// replace changes every "qsub" in the path, so run1_align.qsub gives run1_align.error
			// and run1_align.out beside it.
			pb.redirectError(new File(qsub.getPath().replace("qsub", "error")));
			pb.redirectOutput(new File(qsub.getPath().replace("qsub", "out")));
			pb.start();
		}
		else {
			File scriptFile = scriptFile();
			PrintWriter scriptWriter = new PrintWriter(scriptFile);
			scriptWriter.println("#! /bin/bash");
			// qsub's console output is redirected to the qsub file's path with .out appended,
			// while the job's error and output files go to the running directory.
			scriptWriter.printf("qsub -e %s -o %s %s > %s.out\n",runningDirectory.getPath(),runningDirectory.getPath(),qsub.getPath(),qsub.getPath());
			scriptWriter.close();
			scriptFile.setReadable(true,false);
			scriptFile.setExecutable(true,false);
			scriptFile.setWritable(true,false);
			// ssh runs the script by its path, so that path must exist on the remote host
			// (the head node: system property caldanix.grid.host).
			ProcessBuilder pb = new ProcessBuilder("ssh",System.getProperty("caldanix.grid.host","grid.cluster.example"),scriptFile.getPath());
			pb.start();
		}
	}
	
	/**
	 * Writes the same wrapper script as run but launches nothing and leaves the qsub writer open.
	 */
	public File writeScriptFile() throws Exception{
		File scriptFile = scriptFile();
		PrintWriter scriptWriter = new PrintWriter(scriptFile);
		scriptWriter.println("#! /bin/bash");
		scriptWriter.printf("qsub -e %s -o %s %s > %s.out\n",runningDirectory.getPath(),runningDirectory.getPath(),qsub.getPath(),qsub.getPath());
		scriptWriter.close();
		scriptFile.setReadable(true,false);
		scriptFile.setExecutable(true,false);
		scriptFile.setWritable(true,false);
		return scriptFile;
	}
	/**
	 * Permissions are granted to all users (ownerOnly false); the returned writer is the one
	 * runJavaClass appends to and run closes.
	 */
	public PrintWriter initializeQsub() throws Exception{
		qsub.createNewFile();
		writer = new PrintWriter(qsub);
		qsub.setReadable(true,false);
		qsub.setExecutable(true,false);
		qsub.setWritable(true,false);
		writer.println("#$ -S /bin/bash");
		for (String option : options) {
			writer.printf("#$ %s\n",option);
		}
		writer.printf("cd %s\n", runningDirectory.getPath());
		return writer;
	}
	
	public void runJavaClass(String jarFile, String className, List<String> args) {
		// Example: memory 4 and slots 3 give -Xms12G; the arguments follow separated by spaces,
		// then a newline ends the command.
		writer.printf("/nfs/labshare/jdk1.8.0_102/bin/java -Xms%dG -classpath %s %s ",memory*slots,jarFile,className);
		for (String arg : args) {
			writer.printf("%s ",arg);
		}
		writer.println();
	}
	
	public File scriptFile() { 
		return new File(runningDirectory,runID+"_"+program+".sh");
	}
	public final File qsubFile() {
		// A runID starting with a digit gets a leading underscore, e.g. runID 7 and program align
		// give _7_align.qsub.
		if (Character.isDigit(runID.charAt(0))) {
			return new File(runningDirectory,"_"+runID+"_"+program+".qsub");
		}
		return new File(runningDirectory,runID+"_"+program+".qsub");
	}
	static String program(String qsub) {
		// Takes the text between the last underscore and .qsub, e.g. run1_align.qsub.e42 gives
		// align; a name without .qsub makes substring throw.
		String trimmed = qsub.substring(0,qsub.indexOf(".qsub"));
		return trimmed.substring(trimmed.lastIndexOf("_")+1);
	}
	public JsonObject latestErrorFiles() {
		TreeMap<String,File> ret = new TreeMap<String,File>();
		File[] files = runningDirectory.listFiles();
		if (files != null) {
			for (File f : runningDirectory.listFiles()) {
				String name = f.getName();
				if (name.contains(".qsub.e")) {
					String program = program(name);
					File latest = ret.get(program);
					if (latest == null) {
						ret.put(program, f);
					}
					else {
						// Strictly newer wins, so on equal timestamps the first file listed stays.
						if (latest.lastModified() < f.lastModified()) {
							ret.put(program, f);
						}
					}
				}
			}
		}
		JsonObjectBuilder builder = Json.createObjectBuilder();
		for(String program : ret.keySet()) {
			builder.add(program, ret.get(program).getPath());
		}
		return builder.build();
	}

		
}
