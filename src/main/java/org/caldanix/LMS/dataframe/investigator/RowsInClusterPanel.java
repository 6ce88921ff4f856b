/*
 * Shows a titled list of row names for a chosen cluster. The cluster arrives through stateChanged
 * as int[] indices into rowNames. setGeneNames swaps the names and empties the list.
 */
package org.caldanix.LMS.dataframe.investigator;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Lists the names of the rows in the chosen cluster; the event source is the cluster's int[] rows.
 */
public class RowsInClusterPanel extends JPanel implements ChangeListener {

    String[] rowNames;
    JList rowList = new JList();
    TitledBorder border = new TitledBorder("Rows in Cluster");

    public RowsInClusterPanel(InvestigatorFrame parent, String[] rowNames, DataSetAttributesPanel dsaPanel) {
        this.rowNames = rowNames;
        setLayout(new BorderLayout());
        setBorder(border);
        JScrollPane scroll = new JScrollPane(rowList);
        add(scroll, BorderLayout.CENTER);
    }

    /**
     * The rows on show were indices into the old names, so the list is emptied rather than
     * relabelled.
     */
    public void setGeneNames(String[] names) {
        this.rowNames = names;
        rowList.setModel(new DefaultListModel());
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Each index must fall inside rowNames; one that does not throws while the list is being
        // built.
        int[] rows = (int[])e.getSource();
        DefaultListModel model = new DefaultListModel();
        for (int r : rows) {
            model.addElement(rowNames[r]);
        }
        rowList.setModel(model);
        // For example, 12 rows give the title "Rows in Cluster: 12".
        border.setTitle(String.format("Rows in Cluster: %d", rows.length));
        // Changing a border's title does not repaint the panel by itself.
        repaint();
    }
}
