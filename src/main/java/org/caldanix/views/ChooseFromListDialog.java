package org.caldanix.views;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A dialog that shows the given strings in a scrolling list with Ok and Cancel buttons. Ok copies
 * the selected items into selection and hides the dialog; Cancel hides it and sets selection to
 * null. The caller shows the dialog and then reads getSelection: null means Cancel was pressed or
 * Ok never was, and an empty array means Ok was pressed with nothing selected.
 */
public class ChooseFromListDialog extends JDialog {
    
    String[] selection;
    JList jList;
    
    public ChooseFromListDialog(Frame parent, boolean modal, String[] elements){
        super(parent,modal);
        selection = null;
        jList = new JList(elements);
        JScrollPane scroll = new JScrollPane();
        scroll.setViewportView(jList);
        getContentPane().add(scroll,BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons,BoxLayout.X_AXIS));
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e){
               ok();
           } 
        });
        buttons.add(okButton);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                cancel();
            }
        });
        buttons.add(cancelButton);
        getContentPane().add(buttons,BorderLayout.SOUTH);
        setPreferredSize(new Dimension(300,150));
        pack();
    }
    
    public void ok(){
        // The list was built from a String array, so every selected value casts to String; values
        // come back in list index order.
        Object[] selected = jList.getSelectedValues();
        selection = new String[selected.length];
        for(int i=0 ; i<selected.length ; i++){
            selection[i] = (String) selected[i];
        }
        setVisible(false);
    }
    
    public void cancel(){
        setVisible(false);
        selection = null;
    }
    
    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getSelection(){
        return selection;
    }
}
