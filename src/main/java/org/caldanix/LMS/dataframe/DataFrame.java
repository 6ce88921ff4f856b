/*
 * Holds CSV-style tabular data as a list of rows of strings, with a parallel list of column names,
 * and serves it to Swing tables through AbstractTableModel. Cells stay as text, and the numeric
 * accessors parse them with Double.valueOf on each call, throwing on text that isn't a number.
 * Columns are addressed by index, and column() maps a name to its first matching index. find and
 * findAll build a value-to-rows index for a column on first use and cache it. transpose swaps rows
 * and columns in place, then records the new RowID column as the row-name column.
 */
package org.caldanix.LMS.dataframe;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.math3.ml.clustering.Clusterable;
import org.math.plot.FrameView;
import org.math.plot.Plot2DPanel;

/**
 * Simple, raw data container for dealing with csv data files. The data is stored by rows
 * and associated with a set of column names.
 * 
 */

public class DataFrame extends AbstractTableModel{
	
	/**
	 * Each inner list is one row. Every row is expected to hold one cell per header, since columns
	 * are added and removed row by row.
	 */
	protected ArrayList<ArrayList<String>> frame = new ArrayList<>();
	protected ArrayList<String> headers = new ArrayList<>();
	/**
	 * Per column name, maps each cell value to the row indices holding it, in ascending order. It
	 * is built lazily and cleared only by transpose, so it reflects the rows as they were when
	 * indexed.
	 */
	protected TreeMap<String, TreeMap<String, List<Integer>>> indexes = new TreeMap<>();
	/**
	 * Index of the column whose cells name the rows, or null when rows have no names;
	 * getRowNameColumn returns an int and so needs it set.
	 */
	protected Integer rowNameCol = null; 
	protected String name;
	
	
	/**
	 * Each original row becomes a column of a temporary frame that starts with one empty row per
	 * header, named by its row-name cell or "C<i>" when there is none; the headers then become a
	 * final RowID column. With 3 rows the new columns are 0..2 and RowID is 3, which is why
	 * rowNameCol is set to the old row count. The cached indexes are cleared because every row
	 * number changes.
	 */
	public void transpose() {
		DataFrame xpose = new DataFrame();
		for (int i=0; i<headers.size(); i++) {
			xpose.frame.add(new ArrayList<String>());
		}
		if (rowNameCol == null) {
			for (int i=0; i<frame.size(); i++) {
				ArrayList<String> row = this.getRow(i);
				xpose.addColumn(row, String.format("C%s", i));
			}
		}
		else {
			for (int i=0; i<frame.size(); i++) {
				ArrayList<String> row = this.getRow(i);
				xpose.addColumn(row, row.get(rowNameCol));
			}
		}
		indexes.clear();
		xpose.addColumn(headers, "RowID");
		if (rowNameCol != null) {
			// The row built from the name column would duplicate the new headers, so it is
			// dropped, after RowID has labelled every row.
			xpose.removeRow(rowNameCol);
		}
		rowNameCol = frame.size();
		this.frame = xpose.frame;
		this.headers = xpose.headers;
		// Tells listening Swing tables that both columns and rows changed, so they rebuild their
		// column model.
		fireTableStructureChanged();
	}
	
	public String toString() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setRowNameColumn(int col) {
		this.rowNameCol = col;
	}
	
	public int getRowNameColumn() {
		return this.rowNameCol;
	}

	@Override
	public int getRowCount() {
		return this.frame.size();
	}

	@Override
	public int getColumnCount() {
		return headers.size();
	}

	/**
	 * Returns a Double when the cell parses as one, else the raw string; a null cell makes
	 * Double.valueOf throw and so comes back as null.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		String v = this.frame.get(rowIndex).get(columnIndex);
		try {
			return Double.valueOf(v);
		} catch (Exception exc) {
			return v;
		}	
	}
	
	@Override
	public Class getColumnClass(int c) {
		// Double only when every cell present reads as a number; otherwise Object, which a table
		// shows and sorts by the cells' text.
		for (int r=0; r<getRowCount(); r++) {
			Object v = this.getValueAt(r, c);
			if (v != null && !(v instanceof Double))
				return Object.class;
		}
		return Double.class;
	}
	
	public String getColumnName(int col) {
		return headers.get(col);
	}

	
	/**
	 * Each output column c is the mean of the row's cells at the indices in columns[c]: with
	 * groups {{0,1},{2}}, a row "2","4","5" gives {3.0, 5.0}. An empty group divides zero by zero
	 * and yields NaN.
	 */
	public double[][] getAveraged(int [][] columns) {
		double[][] ret = new double[this.frame.size()][];
		int r = 0;
		for (ArrayList<String> rowData : this.frame) {
			ret[r] = new double[columns.length];
			for (int c=0; c<columns.length; c++) {
				ret[r][c] = 0;
				for (int i=0; i<columns[c].length; i++) {
					ret[r][c] += Double.valueOf(rowData.get(columns[c][i]));
				}
				ret[r][c] /= columns[c].length;
			}
			r++;
		}
		return ret;
	}
	
	public void removeRowsByMax(String first, String last, double maxValue) {
		removeRowsByMax(column(first), column(last), maxValue);
	}
	
	public void removeRowsByMax(int first, int last, double maxValue) {
		removeRowsByMax(DataFrame.columns(first, last), maxValue);
	}
		
	/**
	 * Drops every row whose largest value over the given columns is below maxValue; a row whose
	 * maximum equals maxValue stays. With no columns the maximum stays at negative infinity, so
	 * every row goes unless maxValue is negative infinity.
	 */
	public void removeRowsByMax(int[] columns, double maxValue) {
		this.frame.removeIf(
				new Predicate() {
					public boolean test(Object t) {
						double max = Double.NEGATIVE_INFINITY;
						ArrayList<String> rowData = (ArrayList<String>)t;
						for (int c=0; c<columns.length; c++) {
							String s = rowData.get(columns[c]);
							double v = Double.valueOf(s);
							if (v > max)
								max = v;
						}
						return max < maxValue;
					}
				}
		);
	}
	
	public void removeRow(int i) {
		this.frame.remove(i);
	}
	
	public void setColumn(String value, int column) {
		for (ArrayList<String> rowData : frame) {
			rowData.set(column, value);
		}
	}
	
	/**
	 * Returns the first row holding value in the column, or null when no row does or value is
	 * null; the first lookup on a column builds its index.
	 */
	public Integer find(String columnName, String value) {
		if (value == null)
			return null;
		TreeMap<String, List<Integer>> index = indexes.get(columnName);
		if (index == null) {
			index = indexColumn(columnName);
		}
		List<Integer> ret = index.get(value);
		if (ret != null)
			return ret.get(0);
		return null;
	}
	
	/**
	 * Returns all matching rows in ascending order, or null when the value is absent.
	 */
	public List<Integer> findAll(String columnName, String value) {
		TreeMap<String, List<Integer>> index = indexes.get(columnName);
		if (index == null) {
			index = indexColumn(columnName);
		}
		return index.get(value);
	}
	
	/**
	 * Appends each row's index under its cell value, reusing any map already cached for the
	 * column. An unknown name gives column -1, which makes rowData.get throw when rows exist.
	 */
	public TreeMap<String, List<Integer>> indexColumn(String columnName) {
		int c = column(columnName);
		
		TreeMap<String, List<Integer>> index = indexes.get(columnName);
		if (index == null) {
			index = new TreeMap<>();
			indexes.put(columnName, index);
		}
		
		int r = 0;
		for (ArrayList<String> rowData : frame) {
			String value = rowData.get(c);
			List<Integer> list = index.get(value);
			if (list == null) {
				list = new ArrayList<Integer>();
				index.put(value, list);
			}
			list.add(r);
			r++;
		}
		return index;
	}
	
	public ArrayList<String> getRow(int i) {
		return this.frame.get(i);
	}


	public double[] getRowAsDouble(int r, int[] cols) {
		ArrayList<String> rowData = this.getRow(r);
		double[] ret = new double[cols.length];
		for (int c=0; c<cols.length; c++) {
			ret[c] = Double.valueOf(rowData.get(cols[c]));
		}
		return ret;
	}
	
	public Set<String> columnUniqueValues(String head) {
		return columnUniqueValues(column(head));
	}
	
	/**
	 * Distinct cell values in sorted order, leaving out null cells and cells holding the text
	 * "null".
	 */
	public Set<String> columnUniqueValues(int c) {
		TreeSet<String> ret = new TreeSet<>();
		for (ArrayList<String> rowData : this.frame) {
			String v = rowData.get(c);
			if (v != null && !v.equals("null"))
				ret.add(v);
		}
		return ret;
	}
	
	
	
	public List<String> getHeaders() {
		return headers;
	}
	
	
	public int getSize() {
		return frame.size();
	}
	
	public void addConstantColumn(String value, String head) {
		for (ArrayList<String> rowData : this.frame) {
			rowData.add(value);
		}
		addHeader(head);
	}
	
	public void replaceColumn(String[] data, int col) {
		int i=0;
		for (ArrayList<String> rowData : this.frame) {
			rowData.set(col, data[i]);
			i++;
		}
	}
	
	public int removeColumn(String colName) {
		int c = column(colName);
		if (c != -1) {
			for (ArrayList<String> rowData : this.frame) {
				rowData.remove(c);
			}
			headers.remove(c);
		}
		return c;
	}
	
	public int addColumn(List<String> rowAsList, String head) {
		return addColumn(rowAsList.toArray(new String[0]), head);
	}
	
	/**
	 * Appends data[i] to row i, so data needs one entry per row. The returned value is the old
	 * width of the first row, which is the new column's index, or 1 when there are no rows. The
	 * header is skipped if the name is already taken.
	 */
	public int addColumn(String[] data, String head) {
		int ret = 1;
		if (!this.frame.isEmpty())
			ret = this.frame.get(0).size();
		
		int i=0;
		for (ArrayList<String> rowData : this.frame) {
			rowData.add(data[i]);
			i++;
		}
		addHeader(head);
		return ret;
	}
	
	
	public int addColumn(double[] data, String head) {
		int ret = 1;
		if (!this.frame.isEmpty())
			ret = this.frame.get(0).size();
		
		int i=0;
		for (ArrayList<String> rowData : this.frame) {
			// Six fixed decimals with a decimal point in every locale: 1/3 is stored as "0.333333".
			rowData.add(String.format(Locale.ROOT, "%.6f", data[i]));
			i++;
		}
		addHeader(head);
		return ret;
	}
	
	public int[] addColumns(jsat.DataSet jsatDS, String [] heads) {
		int[] ret = new int[jsatDS.getNumNumericalVars()];
		for (int c=0; c<jsatDS.getNumNumericalVars(); c++) {
			ret[c] = this.addColumn(jsatDS.getNumericColumn(c).arrayCopy(), heads[c]);
		}
		return ret;
	}
	
	
	/**
	 * data[i] holds the new values for row i, and the returned indices are read while filling the
	 * first row. Values use Double.toString, so 1/3 becomes "0.3333333333333333", unlike the six
	 * decimals of addColumn(double[]).
	 */
	public int[] addColumns(double[][] data, String[] heads) {
		int[] ret = new int[heads.length];
		int i=0;
		for (ArrayList<String> rowData : this.frame) {
			int j=0;
			for (double v : data[i]) {
				if (i==0) {
					ret[j] = rowData.size();
					j++;
				}
				rowData.add(Double.toString(v));
			}
			i++;
		}
		setHeaders(heads);
		return ret;
	}
	
	/**
	 * addHeader drops names already seen, so duplicates leave fewer headers than were given.
	 */
	public void replaceHeaders(String[] heads) {
		headers.clear();
		for (String head : heads) {
			addHeader(head);
		}
	}
	
	/**
	 * Returns the new header's index, or null without adding anything when the name already
	 * exists.
	 */
	public Integer addHeader(String head) {
		Set<String> headSet = new HashSet<>(headers);
		if (!headSet.contains(head)) {
			headers.add(head);
			return headers.size()-1;
		}
		return null;
	}
	
	
	
	public Integer[] setHeaders(String[] heads) {
		Integer[] ret = new Integer[heads.length];
		for (int i=0; i<heads.length; i++) {
			ret[i] = addHeader(heads[i]);
		}		
		return ret;
	}
	
	
	public double[][] getAsDouble(int first, int last) {
		return getAsDouble(DataFrame.columns(first,last));
	}
	
	/**
	 * Inclusive range: columns(2, 4) is {2, 3, 4}.
	 */
	public static int[] columns(int first, int last) {
		int[] columns = new int[last-first+1];
		int i=0;
		for (int c=first; c<=last; c++) {
			columns[i] = c;
			i++;
		}
		return columns;
	}
	
	public double[][] getAsDouble(int[] columns) {
		double[][] ret = new double[this.frame.size()][];
		int r = 0;
		for (ArrayList<String> rowData : this.frame) {
			ret[r] = new double[columns.length];
			for (int i=0; i<columns.length; i++) {
				ret[r][i] = Double.valueOf(rowData.get(columns[i]));
			}
			r++;
		}
		
		return ret;
	}
	
	/**
	 * Linear scan returning the first exact match, or -1 when the name is absent.
	 */
	public int column(String head) {
		for (int i=0; i<headers.size(); i++) {
			if (headers.get(i).equals(head))
				return i;
		}
		
		return -1;
	}
	
	public String[] getColumn(int i) {
		String[] ret = new String[this.frame.size()];
		int r = 0;
		for (ArrayList<String> rowData : this.frame) {
			ret[r] = rowData.get(i);
			r++;
		}
		return ret;
	}
	
	public double[] getColumnAsDouble(int i) {
		double[] ret = new double[this.frame.size()];
		int r = 0;
		for (ArrayList<String> rowData : this.frame) {
			ret[r] = Double.valueOf(rowData.get(i));
			r++;
		}
		return ret;
	}
	
	public void save(PrintStream stream) throws Exception {
		int [] rows = new int[this.frame.size()];
		for (int r=0; r<rows.length; r++)
			rows[r] = r;		
		saveRows(rows, stream);
	}
	
	/**
	 * Writes comma-separated text: a header line when there are headers, then the given rows in
	 * the given order, each cell printed as it is with no quoting.
	 */
	public void saveRows(int[] rows, PrintStream stream) throws Exception {
		if (!headers.isEmpty()) {
			boolean first = true;
			for (String header : headers) {
				if (!first)
					stream.print(",");
				stream.print(header);
				first = false;
			}
			stream.println();
		}
		
		for (int row : rows) {
			boolean first = true;
			for (String data : this.frame.get(row)) {
				if (!first)
					stream.print(",");
				stream.print(data);
				first = false;
			}
			stream.println();
		}
		
	}
	
	/**
	 * A negative col matches every row. Otherwise a row matches when its cell equals value, and
	 * null cells never match. Indices come back ascending.
	 */
	public int[] getRowsMatching(int col, String value) {
		ArrayList<Integer> matching = new ArrayList<Integer>();
		int i=0;
		for (ArrayList<String> rowData : this.frame) {
			if (col < 0) {
				matching.add(i);
			}
			else {
				String data = rowData.get(col);
				if (data != null && data.equals(value)) {
					matching.add(i);
				}
			}
			i++;
		}
		int[] ret = new int[matching.size()];
		int j=0;
		for (Integer m : matching) {
			ret[j] = m;
			j++;
		}
		
		return ret;
	}
	
	
	/**
	 * Parses both columns of every row into x/y pairs for one black scatter series; a non-numeric
	 * cell throws before any window opens.
	 */
	public void scatterPlot(int xCol, int yCol) throws Exception {
		 // create your PlotPanel (you can use it as a JPanel)
	     Plot2DPanel plot = new Plot2DPanel();
	     int i=0;
	     double[][] XY = new double[frame.size()][];
	     for (ArrayList<String> rowData : frame) {
	    	 XY[i] = new double[2];
	    	 XY[i][0] = Double.valueOf(rowData.get(xCol));
	    	 XY[i][1] = Double.valueOf(rowData.get(yCol));
	    	 i++;
	     }
	     plot.addScatterPlot("all", Color.black, XY);
	     
	     plot.plotCanvas.setNotable(true);
	     plot.plotCanvas.setNoteCoords(true);    
	     plot.addLegend("SOUTH");
	     
	     // put the PlotPanel in a JFrame as a JPanel
	     FrameView plotframe = new FrameView(plot);
	     // Closing the plot window closes just this frame, not the program that opened it.
	     plotframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	     plotframe.setVisible(true);
	}
	
	// a class to make the rows of the dataframe clusterable
	public class ClusterableFromColumns implements Clusterable {
		
		/**
		 * Point coordinates, parsed once from the chosen columns at construction.
		 */
		double[] x;
		/**
		 * Frame row index captured at construction, so cluster results can be mapped back to rows.
		 */
		int row;
		
		public ClusterableFromColumns(int [] columns, ArrayList<String> rowData, int row) {
			this.row = row;
			x = new double[columns.length];
			for (int i=0; i<x.length; i++) {
				x[i] = Double.valueOf(rowData.get(columns[i]));
			}
			
		}

		@Override
		public double[] getPoint() {
			return x;
		}
		
		public int getSourceRow() {
			return row;
		}
		
	}

}
