/*
 * Wraps a JComboBox of DataFrames and forwards selection changes to Observers. It does this both
 * when the user picks a frame and when setDataFrames replaces the list. The last frame reported is
 * kept in current, so observers hear each change exactly once.
 */
package org.caldanix.LMS.dataframe.investigator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Observable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.caldanix.LMS.dataframe.DataFrame;

/**
 * Chooser of the investigation's data frames; observers are told the newly selected DataFrame.
 */
public class DataFrameBox extends Observable {

    JComboBox box = new JComboBox();
    DataFrame current;

    public DataFrameBox() {
        box.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectionChanged();
            }
        });
    }

    /**
     * Lists the frames, keeping the selected one when it is still there.
     */
    public void setDataFrames(List<DataFrame> dfs) {
        // Read before the model is swapped, since after setModel the box reports the new model's
        // selection.
        DataFrame sel = getSelected();
        DefaultComboBoxModel m = new DefaultComboBoxModel();
        for (DataFrame df : dfs) {
            m.addElement(df);
        }
        // If the old frame is gone, DefaultComboBoxModel has already selected the first frame
        // added, or nothing when dfs is empty.
        if (sel != null && dfs.contains(sel)) {
            m.setSelectedItem(sel);
        }
        box.setModel(m);
        // Called directly so observers learn of a selection that changed through the model swap.
        selectionChanged();
    }

    void selectionChanged() {
        DataFrame sel = getSelected();
        // Identity comparison; repeated action events for the same frame notify no one.
        if (sel != current) {
            current = sel;
            setChanged();
            notifyObservers(sel);
        }
    }

    public JComboBox getBox() {
        return box;
    }

    public DataFrame getSelected() {
        return (DataFrame)box.getSelectedItem();
    }
}
