/*
 * A combo box listing the available transforms in a fixed order. DefaultComboBoxModel selects the
 * first element added, so BarnesHut starts out selected.
 */
package org.caldanix.LMS.dataframe.investigator.transform;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class TransformBox extends JComboBox {

  public TransformBox() {
    DefaultComboBoxModel m = new DefaultComboBoxModel();    
    m.addElement(new BarnesHut());
    m.addElement(new MDS());    
    m.addElement(new JsatTsne());
    m.addElement(new AverageSamples());
    m.addElement(new LargeViz());
    m.addElement(new NormalizationOnly());
    setModel(m);
  }

}
