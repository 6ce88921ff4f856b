/*
 * A combo box offering a fixed list of normalizations, looked up by display text.
 */
package org.caldanix.LMS.dataframe.investigator.transform;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class NormalizationBox extends JComboBox {

  public NormalizationBox() {
    DefaultComboBoxModel m = new DefaultComboBoxModel();
    m.addElement(new LenTo1());
    m.addElement(new SumTo1());
    m.addElement(new MaxTo1());
    m.addElement(new Zscore());
    m.addElement(new ColumnSumTo1());
    m.addElement(new ColumnZscore());
    m.addElement(new Null());
    setModel(m);
  }

  /**
   * Returns the first entry whose toString equals name, so "None" yields the Null instance. It
   * returns null when no entry matches, and callers must handle that.
   */
  public Normalization getNormalization(String name) {
    Normalization norm = null;
    ComboBoxModel m = getModel();
    int n = getModel().getSize();
    for(int i=0; i<n; i++) {
      if( m.getElementAt(i).toString().equals(name)) {
        norm = (Normalization)m.getElementAt(i);
        break;
      }
    }
    return norm;
  }
}
