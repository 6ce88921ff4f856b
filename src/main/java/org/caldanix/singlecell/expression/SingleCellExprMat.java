package org.caldanix.singlecell.expression;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;

/**
 * A single-cell expression matrix read from a long-format table: one row per gene and cell type,
 * with a header line. The table is gzip compressed when its name ends with ".gz", comma separated
 * when it is a ".csv", tab separated otherwise. A cell type the table lacks for a gene is 0.
 */
public class SingleCellExprMat {

	TreeMap<String,TreeMap<String,Double>> exprMap = new TreeMap<String,TreeMap<String,Double>>();  // gene -> cell type -> value
	TreeSet<String> types = new TreeSet<String>();

	/**
	 * Columns (gene, cell type, value) of each stage's table in PrefixMaps; others use 0,1,2.
	 */
	static TreeMap<String,int[]> columnMap = new TreeMap<String,int[]>();
	static {
		columnMap.put("Emb", new int[] {1,2,5});
		columnMap.put("L2", new int[] {1,2,5});
		columnMap.put("Adult", new int[] {0,3,2});
	}

	public SingleCellExprMat(String stage) throws Exception {
		this(PrefixMaps.exprMatrixMap.get(stage), columns(stage)[0], columns(stage)[1], columns(stage)[2]);
	}

	public SingleCellExprMat(File file, int geneCol, int typeCol, int valueCol) throws Exception {
		InputStream in = new FileInputStream(file);
		if (file.getName().endsWith(".gz")) {
			in = new GZIPInputStream(in);
		}
		String sep = "\t";
		if (file.getName().replace(".gz", "").endsWith(".csv")) {
			sep = ",";
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = reader.readLine();  // skip the header
		line = reader.readLine();
		while (line != null) {
			String[] tokens = line.split(sep);
			String gene = tokens[geneCol];
			String type = tokens[typeCol];
			TreeMap<String,Double> geneMap = exprMap.get(gene);
			if (geneMap == null) {
				geneMap = new TreeMap<String,Double>();
				exprMap.put(gene, geneMap);
			}
			geneMap.put(type, Double.valueOf(tokens[valueCol]));
			types.add(type);
			line = reader.readLine();
		}
		reader.close();
	}

	static int[] columns(String stage) {
		int[] cols = columnMap.get(stage);
		if (cols == null) {
			cols = new int[] {0,1,2};
		}
		return cols;
	}

	/**
	 * Sorted; the values of getGeneExpression are in this order.
	 */
	public String[] getAllTypes() {
		return types.toArray(new String[0]);
	}

	public Set<String> getAllGenes() {
		return exprMap.keySet();
	}

	/**
	 * One value per cell type of getAllTypes, or null for a gene not in the table.
	 */
	public double[] getGeneExpression(String gene) {
		TreeMap<String,Double> geneMap = exprMap.get(gene);
		if (geneMap == null) {
			return null;
		}
		double[] ret = new double[types.size()];
		int i = 0;
		for (String type : types) {
			Double v = geneMap.get(type);
			if (v != null) {
				ret[i] = v;
			}
			i++;
		}
		return ret;
	}
}
