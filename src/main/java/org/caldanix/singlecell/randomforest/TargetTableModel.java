/*
 * Backs a Swing table of scored targets for one transcription factor and expression file, loaded
 * from ScoredTargetTFs in descending importance with a 1-based rank and an optional expression
 * summary. updatePeakColumns and updateMotifColumns then fill the peak stage, cluster and motif
 * columns from an annotated ChIP-seq bed file, looked up by target and then by TF. filterBed and
 * restoreAllPeaks read the same rows to choose which of the bed's peaks for this TF to return.
 * Each row is a list whose length must match columnNames, so columns change only through this
 * class.
 */
package org.caldanix.singlecell.randomforest;

import htsjdk.samtools.util.Interval;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

import org.caldanix.chipseq.AnnotatedChipSeqBedFile;
import org.caldanix.chipseq.ImportanceAnnotatedBedRecord;
import org.caldanix.db.MySql;
import org.caldanix.meme.FimoFile;
import org.caldanix.singlecell.L2.CellTypeGeneExp;

/**
 *  a table model used by the table on the annotated chip-seq file which lists all 
 *  the peak for targets for a particular transcription factor
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TargetTableModel extends AbstractTableModel {
	// The position of a name here is the column index used in every row list of data.
	ArrayList<String> columnNames = new ArrayList<>();
	String tf;
	List<List<Object>> data = new ArrayList<>();
	// Motif ID to column index for columns added by updateMotifColumns, kept so the next call can
	// remove them by name.
	TreeMap<String,Integer> motifColumns = new TreeMap<>();

	public TargetTableModel(String tf, String expFile) throws Exception {
		this(tf, expFile, null, null);
	}

	// abbrs and expData are optional; without both, the expression column stays empty.
	public TargetTableModel(String tf, String expFile, String[] abbrs, TreeMap<String,double[]> expData) throws Exception {
		this.columnNames.add("Target");
		this.columnNames.add("Importance");
		this.columnNames.add("Norm Across TFs (Max=1)");
		this.columnNames.add("Rank Among TFs");
		this.columnNames.add("Exp Desc");
		this.columnNames.add("Peak Stages");
		this.columnNames.add("ClusterTFs");
		this.tf = tf;
		PreparedStatement state = MySql.getMySql().getStatement("Select * from ScoredTargetTFs where ExpressionFile = ? and TF = ? order by Importance desc");
		state.setString(1, expFile);
		state.setString(2, tf);
		ResultSet rs = state.executeQuery();
		while(rs.next()) {
			Object[] objs = new Object[7];
			objs[0] = rs.getString("TargetGene");
			objs[1] = rs.getDouble("Importance");
			objs[2] = rs.getDouble("NormalizedImportance");
			// Stored ranks start at zero, so a stored 0 is shown as rank 1.
			objs[3] = rs.getInt("RankForTargetInFile") + 1;
			objs[4] = "";
			objs[5] = "";
			// Peak stage and cluster columns start as placeholders until updatePeakColumns runs.
			objs[6] = 0;
			// A summary is written only when the target has expression data and briefDesc returns
			// non-null; otherwise the cell stays an empty string.
			if (abbrs != null && expData != null) {
				double[] x = expData.get((String) objs[0]);
				if (x != null) {
					String brief = CellTypeGeneExp.briefDesc(x,abbrs);
					if (brief != null) {
						objs[4]= brief;
					}
				}
			}
			this.addRow(objs);
		}
	}
	
	// collect the peaks of the table's targets for this tf
	public AnnotatedChipSeqBedFile restoreAllPeaks(AnnotatedChipSeqBedFile allPeaksbed) {
		// Ignores every threshold: each row's target contributes all of its peaks for this TF, and
		// targets with no peaks for it add nothing.
		AnnotatedChipSeqBedFile remaining = new AnnotatedChipSeqBedFile();
		for (int r=0; r<this.getRowCount(); r++) {
			String target = (String)this.getValueAt(r,0);
			TreeMap<String,List<ImportanceAnnotatedBedRecord>> tfMap = allPeaksbed.getRecordsForTarget(target);
			List<ImportanceAnnotatedBedRecord> recs = tfMap.get(this.tf);
			if (recs != null) {
				for (ImportanceAnnotatedBedRecord rec : recs) {
					remaining.addRecord(rec);
				}
			}
		}
		return remaining;
	}
	
	// filter table by importance and return the remaining peaks
	public AnnotatedChipSeqBedFile filterBed(AnnotatedChipSeqBedFile allPeaksbed, double importance) {
		// With normImp at Double.MAX_VALUE and rank -1 under And, the norm and rank tests hold for
		// any norm below MAX_VALUE and any 1-based rank, so a row is dropped only when its
		// importance is below the threshold.
		return this.filterBed(allPeaksbed, importance, Double.MAX_VALUE, -1,"And");
	}
	
	// filter table by importance, normalized importance and rank among tfs and return the remaining peaks
	public AnnotatedChipSeqBedFile filterBed(AnnotatedChipSeqBedFile allPeaksbed, double importance, double normImp, int rank, String relation) {
		AnnotatedChipSeqBedFile remaining = new AnnotatedChipSeqBedFile();
		for (int r=0; r<this.getRowCount(); r++) {
			Double tableImportance = (Double)this.getValueAt(r, 1);
			Double tableNormImp = (Double)this.getValueAt(r, 2);
			int tableRank = (Integer) this.getValueAt(r, 3);
			boolean remove;
			// And drops a row only when it fails all three thresholds; any other relation drops it
			// when it fails any one. With thresholds 0.5, 0.8, 10 and a row of 0.3, 0.9, 12, And
			// keeps the row because its norm passes, while Or drops it.
			if (relation.equals("And")) {
				remove = tableImportance < importance && tableNormImp < normImp && tableRank > rank;
			} else {
				remove = tableImportance < importance || tableNormImp < normImp || tableRank > rank;
			}
			if (!remove) {
				String target = (String)this.getValueAt(r,0);
				TreeMap<String,List<ImportanceAnnotatedBedRecord>> tfMap = allPeaksbed.getRecordsForTarget(target);
				List<ImportanceAnnotatedBedRecord> recs = tfMap.get(this.tf);
				if (recs != null) {
					for (ImportanceAnnotatedBedRecord rec : recs) {
						remaining.addRecord(rec);
					}
				}
			}
		}
		return remaining;
	}
	
	/** 
	 * update the stages and cluster sizes of the peaks listed in the table
	 * 
	 * @param bed - peak data from a bed file
	 * @return the number of peaks for this TF in the supplied bed file
	 */
	public int updatePeakColumns(AnnotatedChipSeqBedFile bed) {
		if (bed != null) {
			for (int r=0; r<this.getRowCount(); r++) {
				String target = (String)this.getValueAt(r, 0);
				TreeMap<String,List<ImportanceAnnotatedBedRecord>> tfMap = bed.getRecordsForTarget(target);
				List<ImportanceAnnotatedBedRecord> recs = tfMap.get(this.tf);
				if (recs != null) {
					// Stages of all this TF's peaks for the target are joined in list order, so
					// three peaks give "s1,s2,s3"; the cluster sizes below follow the same order.
					StringBuilder builder = new StringBuilder();
					builder.append(recs.get(0).getStage());
					for (int i = 1; i<recs.size(); i++) {
						builder.append(",");
						builder.append(recs.get(i).getStage());
					}
					this.setValueAt(builder.toString(), r, 5);
					
					builder = new StringBuilder();
					builder.append(recs.get(0).getClusterSize());
					for (int i = 1; i<recs.size(); i++) {
						builder.append(",");
						builder.append(recs.get(i).getClusterSize());
					}
					this.setValueAt(builder.toString(), r, 6);
				} else {
					// Targets without peaks are blanked, which clears values left from an earlier
					// bed.
					this.setValueAt("", r, 5);
					this.setValueAt("", r, 6);
				}
			}
		}
		if (bed == null) {
			return 0;
		}
		// Counts all of the bed's peaks for this TF, including those of targets not listed in the
		// table.
		return bed.getRecordsForTF(this.tf).size();
	}
	
	/**
	 * add the motif columns to the table according to the motifs in the motifFile
	 * @param motifFile
	 * @param bed
	 */
		public void updateMotifColumns(FimoFile motifFile, AnnotatedChipSeqBedFile bed) {
		// remove existing motif columns
		for (String motifCol : this.motifColumns.keySet()) {
			// Old motif columns are dropped first, because their stored indices go stale once
			// columns shift.
			removeColumn(motifCol);
		}
		this.motifColumns.clear();
		
		// add columns for motifs
		for (String motifID : motifFile.getMotifIDs()) {
			// New columns go after the fixed ones, and every row gets an empty string in them.
			int col = this.addColumn(motifID);
			this.motifColumns.put(motifID, col);
		}
		
		// fill in motif columns for peaks found in the motif file
		if (bed != null) {
			for (int r=0; r<this.getRowCount(); r++) {
				String target = (String)this.getValueAt(r,0);
				TreeMap<String, List<ImportanceAnnotatedBedRecord>> tfMap = bed.getRecordsForTarget(target);
				List<ImportanceAnnotatedBedRecord> recs = tfMap.get(this.tf);
				if (recs != null) {
					// loop over peaks for target
					for (ImportanceAnnotatedBedRecord rec : recs) {
						Interval  peakInt = new Interval(rec.getChromosome(), rec.getStart(), rec.getEnd());
						// Motifs inside the peak interval, grouped by motif ID; only non-empty
						// groups mark the cell.
						TreeMap<String,Collection> motifs = motifFile.getContainedIn(peakInt);			
						for (String motifID : motifs.keySet()) {
							if (!motifs.get(motifID).isEmpty()) {
								int c = this.motifColumns.get(motifID);
								String currentValue = (String) this.getValueAt(r, c);
								// Each peak adds "targetClass-clusterSize", so two peaks of
								// classes A and B with cluster sizes 3 and 1 give "A-3,B-1".
								String motifDesc = String.format("%s-%d", rec.getTargetClass(), rec.getClusterSize());
								if (currentValue.equals("")) {
									this.setValueAt(motifDesc, r, c);
								} else {
									this.setValueAt(currentValue + "," + motifDesc, r, c);
								}
								
							}
						}
					}
				}
			}
		}
		// The column count has changed, so listeners must rebuild the headers; setValueAt itself
		// fires no event.
		this.fireTableStructureChanged();
	}

	@Override
	public Class getColumnClass(int c) {
	    // The column type is taken from the value in the first row.
	    return this.getValueAt(0, c).getClass();
	}

	public void addRow(Object[] row) {
		// Copies into an ArrayList so the row can grow and shrink with addColumn and removeColumn.
		ArrayList<Object> rowList = new ArrayList<>();
		for (int i=0; i<row.length; i++) {
			rowList.add(row[i]);
		}
		this.data.add(rowList);
	}
	
	public int addColumn(String name) {
		this.columnNames.add(name);
		for (List<Object> row : this.data) {
			row.add("");
		}
		// Returns the index of the new column, which is the last one.
		return this.columnNames.size() - 1;
	}
	
	@Override
	public String getColumnName(int col) {
		return this.columnNames.get(col);
	}
	
	@Override
	public int getRowCount() {
		return this.data.size();
	}

	@Override
	public int getColumnCount() {
		return this.columnNames.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return this.data.get(rowIndex).get(columnIndex);
	}
	
	@Override
	public void setValueAt(Object value, int r, int c) {
		List<Object> objs = this.data.get(r);
		objs.set(c, value);
	}
	
	public void removeColumn(String name) {
		for (int i=0; i<this.columnNames.size(); i++) {
			if (this.columnNames.get(i).equals(name)) {
				this.removeColumn(i);
			}
		}
	}
	
	// Removes the name and the same index from every row so names and cells stay aligned.
	public void removeColumn(int col) {
		this.columnNames.remove(col);
		for (List<Object> rowData : this.data) {
			rowData.remove(col);
		}
	}
}
