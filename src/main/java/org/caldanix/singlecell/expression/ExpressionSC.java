package org.caldanix.singlecell.expression;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

public class ExpressionSC {

	TreeMap<String,CellTypeGroups> 		groupMap = new TreeMap<String,CellTypeGroups>();
	/**
	 * Gene name characters [0,index[0]) name the species directory, [index[0],index[1]) name the
	 * gene directory, and the rest name the file.
	 */
	int[]								index;  // end positions of the species and gene directory names
	String[]							stages;
	StageLabel[]						labels;  // stage labels and styles for display on web pages

	public ExpressionSC(String[] stages, int[] index, StageLabel[] labels) throws Exception {
		this.stages = stages;
		this.index = index;
		this.labels = labels;
		// get the cell type groups
		for (String stage : stages) {
			File file = PrefixMaps.cellTypeMap.get(stage);
			groupMap.put(stage, new CellTypeGroups(file));
		}
	}

	public TreeMap<String,CellTypeGroups> getGroups() {
		return groupMap;
	}

	public StageLabel[] getLabels() {
		return labels;
	}

	/**
	 * Returns null when no label matches the stage.
	 */
	public String getLabel(String stage) {
		// get the label for a stage to appear on a web page
		for (StageLabel sl : labels) {
			if (sl.getStage().equals(stage)) {
				return sl.getLabel();
			}
		}
		return null;
	}

	public String getStyle(String stage) {
		// get the display style for a stage
		for (StageLabel sl : labels) {
			if (sl.getStage().equals(stage)) {
				return sl.getStyle();
			}
		}
		return null;
	}




	/**
	 * Each line of the gene file holds stage, cell type and TPM, separated by tabs. A repeated
	 * stage and cell type keeps the last value.
	 */
	public Map<String,Map<String,Double>> getExpression(String baseGene) throws Exception {
		// TPM for a gene for each stage and each cell type
		// stage -> cell type -> TPM
		Map<String,Map<String,Double>> ret = new TreeMap<String,Map<String,Double>>();
		File tpmFile = geneFile(baseGene);
		BufferedReader reader = new BufferedReader(new FileReader(tpmFile));
		String line = reader.readLine();
		while (line != null) {
			String[] tokens = line.split("\t");
			String stage = tokens[0];
			String cell = tokens[1];
			Double tpm = Double.valueOf(tokens[2]);
			Map<String,Double> stageMap = ret.get(stage);
			if (stageMap == null) {
				stageMap = new TreeMap<String,Double>();
				ret.put(stage,stageMap);
			}
			stageMap.put(cell,tpm);
			line = reader.readLine();
		}
		reader.close();
		return ret;
	}


	/**
	 * Names shorter than index[1] throw StringIndexOutOfBoundsException.
	 */
	public File geneFile(String baseGene) {
		// directory tree with one file name per gene
		File speciesDir = new File(mainDir,baseGene.substring(0,index[0]));
		File geneDir = new File(speciesDir,baseGene.substring(index[0],index[1]));
		return new File(geneDir,baseGene.substring(index[1]));
	}

	/**
	 * Uses a fixed 6/11 split, which must match the index used later to read these files back
	 * through geneFile.
	 */
	public static void main(String[] args) throws Exception {
		// move single-cell expression data to  one file per gene data
		for (String stage : WormExpressionSC.wormStages) {
			SingleCellExprMat mat = new SingleCellExprMat(stage);
			String[] cellTypes = mat.getAllTypes();
			for (String gene : mat.getAllGenes()) {
				File speciesDir = new File(mainDir,gene.substring(0,6));
				File geneDir = new File(speciesDir,gene.substring(6,11));
				Files.createDirectories(geneDir.toPath());
				File tpmFile = new File(geneDir,gene.substring(11));
				// Opened in append mode, so each stage adds its rows to the same gene file.
				// Rerunning appends duplicate rows.
				PrintStream stream = new PrintStream(new FileOutputStream(tpmFile,true));
				double[] expr = mat.getGeneExpression(gene);
				for (int i=0; i<expr.length; i++) {
					stream.printf("%s\t%s\t%f\n", stage,cellTypes[i],expr[i]);
				}
				stream.close();
			}
		}
	}

	/**
	 * This root is used both for writing the files in main and for reading them in geneFile.
	 */
	static File mainDir = new File("/net/labshare/vol9");
}
