/*
 * Shows two lists: gene names on top and, below, one "column: value" line per raw column for the
 * chosen gene. The gene list starts with the names given to the constructor. stateChanged replaces
 * that list with the names sent by a clicked plot. Choosing a name calls showGene, which looks up
 * the gene's row in df through geneCol.
 */
package org.caldanix.LMS.dataframe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the genes of the plot last clicked; choosing a gene lists its raw sample values.
 */
@SuppressWarnings("serial")
public class ListDisplayPanel extends JPanel implements ChangeListener {

	DataFrame df;
	String geneCol;
	int[] rawCols;
	JList geneList;
	JList valueList = new JList();
	
	public ListDisplayPanel(String[] genes,DataFrame df,String geneCol,int[] rawCols) {
		this.df = df;
		this.geneCol = geneCol;
		this.rawCols = rawCols;
		setLayout(new BorderLayout());
		geneList = new JList(genes);
		geneList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					showGene((String)geneList.getSelectedValue());
				}
			}
		});
		JScrollPane geneScroll = new JScrollPane(geneList);
		geneScroll.setPreferredSize(new Dimension(150,400));
		add(geneScroll,BorderLayout.NORTH);
		JScrollPane valueScroll = new JScrollPane(valueList);
		valueScroll.setPreferredSize(new Dimension(150,300));
		add(valueScroll,BorderLayout.CENTER);
	}
	
	// the source is the clicked plot's gene names
	@Override
	public void stateChanged(ChangeEvent e) {
		geneList.setListData((String[])e.getSource());
		// The old values belong to a gene that is no longer listed, so they are emptied until a
		// new gene is chosen.
		valueList.setListData(new String[0]);
	}
	
	void showGene(String gene) {
		Integer row = df.find(geneCol,gene);
		// A gene with no matching row leaves the value list as it was.
		if (row == null) {
			return;
		}
		ArrayList<String> rowData = df.getRow(row);
		String[] values = new String[rawCols.length];
		for (int i=0;i<rawCols.length;i++) {
			// For example, rawCols {3,5} gives two lines, each with the column name followed by
			// that row's cell.
			values[i] = String.format("%s: %s",df.getColumnName(rawCols[i]),rowData.get(rawCols[i]));
		}
		valueList.setListData(values);
	}
}
