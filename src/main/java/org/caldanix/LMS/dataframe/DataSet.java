/*
 * Selects an ordered subset of a DataFrame's columns and attaches named attributes, each holding
 * one string per selected column. Values are read from the frame and parsed with Double.valueOf on
 * each call, so the set keeps no copy of the data and follows edits to the frame. The selection
 * and attributes round-trip through a jdom2 DataSet element via toXML and fromXML. The selected
 * columns can be written as CSV with label columns or handed to JSAT as unlabeled points, and
 * characterizeByMeans names a group of rows by the attribute values of the columns whose means
 * stand out.
 */
package org.caldanix.LMS.dataframe;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import jsat.SimpleDataSet;
import jsat.classifiers.DataPoint;
import jsat.linear.DenseVector;

import org.apache.commons.math3.stat.StatUtils;
import org.jdom2.Element;

/**
 * One of possibly many data sets based on a data frame. Has one or more columns
 * with optional attributes. 
 *
 */
public class DataSet {
	
	String title;
	DataFrame df;
	int[] cols;
	/**
	 * Maps each attribute key to one value per selected column, aligned with cols. It is a
	 * TreeMap, so keys are visited in sorted order.
	 */
	TreeMap<String,String[]> attributeMap = new TreeMap<String,String[]>();
	
	public DataSet(Element ele, DataFrame frame) {
		df = frame;
		fromXML(ele);
	}
	
	/**
	 * Each attribute key starts with an array of nulls, one slot per selected column, to be filled
	 * through setAttribute.
	 */
	public DataSet(String title, DataFrame frame, int[] columns, String[] columnAttributeKeys) {
		this.title = title;
		df = frame;
		cols = columns;
		
		if (columnAttributeKeys != null) {
			for (String key : columnAttributeKeys) {
				attributeMap.put(key, new String[cols.length]);
			}
		}
		
	}
	
	
	
	public void saveAsDataFrame(File dir) throws Exception {
		saveAs(new File(dir, title+".df"), null);
	}
	
	/**
	 * Writes a CSV header of the selected column names, then the label columns, followed by one
	 * line per frame row. With rowID null, the only label column is the frame's row-name column,
	 * which must then be set. At least one column must be selected.
	 */
	public void saveAs(File file, int[] rowID) throws Exception {
		PrintStream stream = new PrintStream(file);
		int[] labelCols = rowID;
		if (rowID == null) {
			labelCols = new int[1];
			labelCols[0] = df.getRowNameColumn();
		}
		
		String[] dfnames = getColumnNames();
		stream.printf("%s", dfnames[0]);
		for (int d=1; d<cols.length; d++) {
			stream.printf(",%s", dfnames[d]);
		}
		List<String> allHeads = df.getHeaders();
		for (int l=0; l<labelCols.length; l++) {
			stream.printf(",%s", allHeads.get(labelCols[l]));
		}
		stream.println();
		
		
		for (int r=0; r<df.getSize(); r++) {
			ArrayList<String> row = df.getRow(r);
			stream.print(row.get(cols[0]));
			for (int d=1; d<cols.length; d++) {
				stream.printf(",%s", row.get(cols[d]));
			}
			for (int l=0; l<labelCols.length; l++) {
				stream.printf(",%s", row.get(labelCols[l]));
			}
			stream.println();
		}
		stream.close();
	}
	
	/**
	 * Joins column c's value for each attribute in sorted key order with "_": keys dose and time
	 * with values 10 and 2h give "10_2h".
	 */
	public String columnNameFromAttributes(int c) {
		StringBuilder builder = new StringBuilder();
		
		boolean first = true;
		for (String attr : attributeMap.keySet()) {
			String[] values = attributeMap.get(attr);
			if (!first)
				builder.append("_");
			builder.append(values[c]);
			first = false;
		}
		return builder.toString();
	}
	
	/**
	 * Each row becomes one DataPoint over the selected columns, with no category or target.
	 */
	public jsat.DataSet toJsatDataSet() {
		List<DataPoint> points = new ArrayList<DataPoint>();
		double[][] x = getAsDouble();
		for (int i=0; i<x.length; i++) {
			DenseVector v = new DenseVector(x[i]);
			points.add(new DataPoint(v));
		}
		return new SimpleDataSet(points);
	}
	
	/**
	 * Reads comma-separated column indices and, for each Attribute child, a key with
	 * comma-separated values; attributes present before the call are discarded.
	 */
	public final void fromXML(Element ele) {
		title = ele.getAttributeValue("title");
		String s = ele.getAttributeValue("columns");
		String[] tokens = s.split(",");
		cols = new int[tokens.length];
		for (int i=0; i<cols.length; i++) {
			cols[i] = Integer.valueOf(tokens[i]);
		}
		
		attributeMap = new TreeMap<String, String[]>();
		
		for (Element attrEle : ele.getChildren("Attribute")) {
			String key = attrEle.getAttributeValue("key");
			s = attrEle.getAttributeValue("values");
			String[] values = s.split(",");
			attributeMap.put(key, values);
		}
	}
	
	/**
	 * Writes the format fromXML reads; an unset attribute value is appended as the text "null".
	 */
	public Element toXML() {
		Element ret = new Element("DataSet");
		ret.setAttribute("title", title);
		
		StringBuilder builder = new StringBuilder();
		builder.append(Integer.toString(cols[0]));
		for (int i=1; i<cols.length; i++) {
			builder.append(",");
			builder.append(Integer.toString(cols[i]));
		}
		ret.setAttribute("columns", builder.toString());
		
		for (String key : attributeMap.keySet()) {
			Element attEle = new Element("Attribute");
			
			attEle.setAttribute("key", key);
			
			String[] values = attributeMap.get(key);
			builder = new StringBuilder();
			builder.append(values[0]);
			for (int i=1; i<values.length; i++) {
				builder.append(",");
				builder.append(values[i]);
				
			}
			attEle.setAttribute("values", builder.toString());
			
			ret.addContent(attEle);
		}
		
		return ret;
	}
	
	/**
	 * Only keys created by the constructor or read from XML can be set. Returns false for an
	 * unknown key or for a column outside the selection.
	 */
	public boolean setAttribute(String key, int dataSetColumn, String attributeValue) {
		String[] attrs = attributeMap.get(key);
		if (attrs != null &&  dataSetColumn>=0 && dataSetColumn<cols.length){ 
			attrs[dataSetColumn] = attributeValue;
			return true;
		}
		return false;
	}
	
	/**
	 * dataSetColumn is a position in the selection, not a frame column index.
	 */
	public String getAttribute(String key, int dataSetColumn) {
		String[] attrs = attributeMap.get(key);
		if (attrs != null) {
			return attrs[dataSetColumn];
		}
		return null;
	}
	
	/**
	 * Takes a frame column index, unlike the attribute methods, which take a position in the
	 * selection.
	 */
	public boolean columnPartOfSet(int column) {
		for (int c : cols) {
			if (c == column)
				return true;
		}
		return false;
	}
	
    public DataFrame getDataFrame() {
	return df;
    }
    
    public int[] getColumns() {
    	return this.cols;
    }
    
    public void setColumns(int[] columns) {
    	this.cols = columns;
    }
    
    public Set<String> getAttributes() {
    	return this.attributeMap.keySet();
    }
    
    public double[][] getAsDouble() {
    	return this.df.getAsDouble(cols);
    }
    
    public double[][] getDataForRows(int[] rows) {
    	double[][] ret = new double[rows.length][];
    	for (int i=0; i<rows.length; i++) {
    		ret[i] = getRow(rows[i]);
    	}
    	return ret;
    }
    
    
    /**
     * Values follow the order of cols, not the frame's column order.
     */
    public double[] getRow(int row) {
    	List<String> rowData = df.getRow(row);
    	double[] ret = new double[this.cols.length];
    	for (int i=0; i<ret.length; i++) {
    		ret[i] = Double.valueOf(rowData.get(cols[i]));
		}
    	return ret;
    }
    
    public double getData(int row, int i) {
    	List<String> rowData = df.getRow(row);
    	return Double.valueOf(rowData.get(cols[i]));
    }
    
    public String toString() {
    	return this.title;
	}
    
    public String[] getColumnNames() {
    	List<String> heads = this.df.getHeaders();
    	String [] ret = new String[this.cols.length];
    	for (int i=0; i<ret.length; i++) {
    		ret[i] = heads.get(cols[i]);
    	}
    	return ret;
    }
    
    /**
     * Stacks the rows of each cluster in turn, so output rows are grouped by cluster in the order
     * given.
     */
    public double[][] getClustered(int [][] clusters) {
    	ArrayList<double[]> list = new ArrayList<>();
    	for (int cl=0; cl<clusters.length; cl++) {
    		int[] cluster = clusters[cl];
    		for (int r=0; r<cluster.length; r++) {
    			list.add(getRow(cluster[r]));
    		}
    	}
    	double[][] x = new double[list.size()][];
    	int i=0;
    	for (double[] v : list) {
    		x[i] = v;
    		i++;
    	}
    	return x;
    }
    
    /**
     * Returns one array per selected column across the stacked rows. There must be at least one
     * row, since x[0] sets the width.
     */
    public double[][] getTransposedClustered(int[][] clusters) {
    	double[][] x = getClustered(clusters);
        int n = x[0].length;
        double[][] ret = new double[n][];
        for (int i=0; i<ret.length; i++) {
        	ret[i] = new double[x.length];
        }
        
        for (int i=0; i<x.length; i++) {
        	double[] v = x[i];
        	for (int j=0; j<v.length; j++) {
        		ret[j][i] = v[j];
        	}
        }
        
       return ret;
    }
    
    /**
     * Averages each selected column over the given rows, then keeps columns from the highest mean
     * down while a mean is at least thresh sample standard deviations above the mean of the means,
     * stopping at the first that is not. Means {1, 2, 6} give mu 3 and sd about 2.65, so with
     * thresh 1 only the column with mean 6 qualifies and its attr value is returned. Several picks
     * are joined with "/".
     */
    public String characterizeByMeans(int[] rows, double thresh, String attr) {
    	double[][] x = this.getDataForRows(rows);
    	
    	double[] means = new double[cols.length];
    	for (int c=0; c<means.length; c++) {
    		double sum = 0;
    		for (int r=0; r<x.length; r++) {
    			sum += x[r][c];
    		}
    		means[c] = sum / x.length;
    	}
    	
    	// Keyed by mean, so of columns with identical means only the later one is kept.
    	TreeMap<Double, Integer> sortmap = new TreeMap<Double, Integer>();
    	for (int c=0; c<means.length; c++) {
    		sortmap.put(means[c], c);
    	}
    	
    	double mu = StatUtils.mean(means);
    	double sd = Math.sqrt(StatUtils.variance(means, mu));
    	
    	ArrayList<Integer> colsToUse = new ArrayList<>();
    	for (double mean : sortmap.descendingKeySet()) {
    		if (mean - mu >= thresh*sd) 
    			colsToUse.add(sortmap.get(mean));
    		else
    			break;
    	}
    	
    	StringBuilder builder = new StringBuilder();
    	if (!colsToUse.isEmpty()) {
    		builder.append(getAttribute(attr, colsToUse.get(0)));
    		for (int i=1; i<colsToUse.size(); i++) {
    			builder.append("/");
    			builder.append(getAttribute(attr, colsToUse.get(i)));
    		}
    	}
    	
    	return builder.toString();
    }
   
    
}
