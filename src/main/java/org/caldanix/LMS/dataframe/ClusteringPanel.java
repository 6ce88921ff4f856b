/*
 * Shows a ClusteringDefinitionPanel on the left and a scrolling list of clustering descriptions in
 * the centre. Selecting a description asks the TsneFrame to redraw, keyed by
 * Integer.toString(description.hashCode()). New descriptions reach the list only through
 * addCluster, which also selects them, so the canvas follows each new clustering.
 */
package org.caldanix.LMS.dataframe;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Hosts the clustering definition and lists the clusterings made so far; choosing one shows its
 * label column in the frame.
 */
@SuppressWarnings("serial")
public class ClusteringPanel extends JPanel {

	TsneFrame tsneFrame;
	ClusteringDefinitionPanel definitionPanel;
	DefaultListModel clusterings = new DefaultListModel();
	JList clusteringList = new JList(clusterings);
	
	public ClusteringPanel(DataFrame df,TsneFrame tsneFrame) {
		this.tsneFrame = tsneFrame;
		setLayout(new BorderLayout());
		definitionPanel = new ClusteringDefinitionPanel(df,this);
		add(definitionPanel,BorderLayout.WEST);
		clusteringList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				String description = (String)clusteringList.getSelectedValue();
				// Events fired while the selection is still moving are skipped. The null check
				// skips the empty selection that clearSelection in addCluster produces.
				if (!e.getValueIsAdjusting() && description != null) {
					ClusteringPanel.this.tsneFrame.updateCanvas(Integer.toString(description.hashCode()));
				}
			}
		});
		JScrollPane scroll = new JScrollPane(clusteringList);
		scroll.setPreferredSize(new Dimension(500,150));
		add(scroll,BorderLayout.CENTER);
	}
	
	public void setDataFrame(DataFrame df) {
		definitionPanel.setDataframe(df);
	}
	
	public void refresh() {
		revalidate();
		repaint();
	}
	
	// lists a new clustering and shows it
	public void addCluster(String description) {
		// A description that is already listed is not added a second time, but it is still
		// selected below.
		if (!clusterings.contains(description)) {
			clusterings.addElement(description);
		}
		// Clearing first means reselecting the current description still changes the selection, so
		// the listener runs and the canvas is redrawn.
		clusteringList.clearSelection();
		clusteringList.setSelectedValue(description,true);
	}
}
