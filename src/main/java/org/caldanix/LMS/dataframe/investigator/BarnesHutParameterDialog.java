/*
 * Modal dialog that shows a ParameterPanel above an OkCancelPanel; after it closes, callers read
 * the accepted flag and the entered values through those panels.
 */
package org.caldanix.LMS.dataframe.investigator;

import java.awt.BorderLayout;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class BarnesHutParameterDialog extends JDialog {
    ParameterPanel paramPanel;
    OkCancelPanel buttonPanel;
    
    public BarnesHutParameterDialog(JFrame owner, String[] params) {
        // true makes the dialog modal, so showing it blocks the caller until it is closed.
        super(owner,true);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        
        paramPanel = new ParameterPanel(params);
        panel.add(paramPanel,BorderLayout.CENTER);
        
        buttonPanel = new OkCancelPanel(this);
        panel.add(buttonPanel,BorderLayout.SOUTH);
        
        this.setSize(300,200);
        this.add(panel);
    }
    
    public TreeMap<String,String> getValues() {
        return paramPanel.getValues();
    }
    
    public boolean isAccepted() {
        return buttonPanel.isAccepted();
    }
}
