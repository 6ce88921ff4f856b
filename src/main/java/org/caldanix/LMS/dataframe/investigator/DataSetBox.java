package org.caldanix.LMS.dataframe.investigator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.caldanix.LMS.dataframe.DataSet;

/**
 * Chooser of the selected frame's data sets; observers are told the newly selected DataSet, and
 * are told again when the list of data sets changes.
 */
public class DataSetBox extends Observable {

    JComboBox box = new JComboBox();
    List<DataSet> dataSets = new ArrayList<DataSet>();
    DataSet current;

    public DataSetBox() {
        box.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DataSet sel = getSelected();
                if (sel != current) {
                    current = sel;
                    notifySelected();
                }
            }
        });
    }

    /**
     * Lists the data sets, keeping the selected one when it is still there. Nothing happens when
     * the list is unchanged.
     */
    public void setDataSets(List<DataSet> list) {
        List<DataSet> sets = new ArrayList<DataSet>();
        if (list != null) {
            sets.addAll(list);
        }
        if (sets.equals(dataSets)) {
            return;
        }
        dataSets = sets;
        DataSet sel = getSelected();
        DefaultComboBoxModel m = new DefaultComboBoxModel();
        for (DataSet ds : sets) {
            m.addElement(ds);
        }
        if (sel != null && sets.contains(sel)) {
            m.setSelectedItem(sel);
        }
        current = (DataSet)m.getSelectedItem();
        box.setModel(m);
        notifySelected();
    }

    void notifySelected() {
        if (current != null) {
            setChanged();
            notifyObservers(current);
        }
    }

    public JComboBox getBox() {
        return box;
    }

    public Iterable<DataSet> getDataSets() {
        return dataSets;
    }

    public DataSet getSelected() {
        return (DataSet)box.getSelectedItem();
    }
}
