/*
 * Dialog listing a series' ID and construct as two label rows stacked vertically, each row a
 * caption followed by its value. pack sizes the dialog once at construction; the dialog is not
 * made visible here.
 */
package org.caldanix.beans;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MetaDataDialog extends JDialog {
    
    public MetaDataDialog(SeriesMetaData md) {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        
        JPanel idPanel = new JPanel();
        idPanel.setLayout(new BoxLayout(idPanel, BoxLayout.X_AXIS));
        idPanel.add(new JLabel("Series ID: "));
        idPanel.add(new JLabel(md.getId()));
        mainPanel.add(idPanel);

       
        JPanel conPanel = new JPanel();
        conPanel.setLayout(new BoxLayout(conPanel, BoxLayout.X_AXIS));
        conPanel.add(new JLabel("Construct: "));
        conPanel.add(new JLabel(md.getConstruct()));
        mainPanel.add(conPanel);
        
        // Both rows are built before pack, so the packed size covers both label rows.
        add(mainPanel);
        pack();

    }
}
