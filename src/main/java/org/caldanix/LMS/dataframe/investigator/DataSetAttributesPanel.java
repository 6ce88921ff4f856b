/*
 * Lists the attribute names of a DataSet under an "X Axis" title, allowing a single selection.
 * update() reloads the list from the item selected in a DataSetBox, and getSelectedAttributes
 * reports the current choice.
 */
package org.caldanix.LMS.dataframe.investigator;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import org.caldanix.LMS.dataframe.DataSet;

public class DataSetAttributesPanel extends JPanel implements Observer
{
    JList attrList;

    public DataSetAttributesPanel()
    {
        setLayout(new BorderLayout());
        attrList = new JList();
        DefaultListModel attrModel = new DefaultListModel();
        attrList.setModel(attrModel);
        attrList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        attrList.setBorder(new TitledBorder("X Axis"));
        add(attrList, BorderLayout.CENTER);
    }

    /**
     * Installs a new model instead of clearing the old one, then selects the first attribute; on
     * an empty attribute list the selection stays empty.
     */
    public void setDataSet(DataSet ds)
    {
        DefaultListModel attrModel = new DefaultListModel();
        for (String attr : ds.getAttributes())
        {
            attrModel.addElement(attr);
        }
        attrList.setModel(attrModel);
        attrList.setSelectedIndex(0);
    }

    /**
     * Single-selection mode means the list holds at most one attribute.
     */
    public List getSelectedAttributes()
    {
        return attrList.getSelectedValuesList();
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Reads the DataSet from the box's own selection rather than from arg.
        if(o instanceof DataSetBox)
        {
            DataSetBox box = (DataSetBox)o;
            DataSet ds = (DataSet)box.getBox().getSelectedItem();
            setDataSet(ds);
        }
    }
}
