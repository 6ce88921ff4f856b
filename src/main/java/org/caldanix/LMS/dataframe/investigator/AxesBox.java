/*
 * Combo box that, when notified by a DataSetBox, rebuilds its choices from only those of the box's
 * data sets with exactly two columns.
 */
package org.caldanix.LMS.dataframe.investigator;

import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.caldanix.LMS.dataframe.DataSet;

public class AxesBox extends JComboBox implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        DefaultComboBoxModel m = new DefaultComboBoxModel();
        
        if (o instanceof DataSetBox) {
            DataSetBox dsBox = (DataSetBox)o;
            for (DataSet ds : dsBox.getDataSets()) {
                if (ds.getColumns().length==2) {
                    m.addElement(ds);
                }
            }
        }
        
        // Any other observable leaves the new model empty, so the box is cleared.
        this.setModel(m);
    }
    
}
