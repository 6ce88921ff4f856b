package org.caldanix.LMS.dataframe.investigator.transform;

import java.util.TreeMap;

import jsat.datatransform.visualization.TSNE;

import org.caldanix.LMS.dataframe.DataSet;
import org.caldanix.LMS.dataframe.investigator.BarnesHutParameterDialog;

/**
 * Barnes-Hut t-SNE (JSAT's) with the perplexity and iterations asked in a dialog; a blank field
 * keeps JSAT's default. Cancel gives null.
 */
public class BarnesHut implements Transform {

  @Override
  public DataSet xform(DataSet ds, Normalization norm) {
    BarnesHutParameterDialog dialog = new BarnesHutParameterDialog(null, new String[]{"Perplexity", "Iterations"});
    dialog.setVisible(true);
    if (!dialog.isAccepted()) {
      return null;
    }
    TreeMap<String,String> values = dialog.getValues();
    TSNE tsne = new TSNE();
    if (!values.get("Perplexity").isEmpty()) {
      tsne.setPerplexity(Double.valueOf(values.get("Perplexity")));
    }
    if (!values.get("Iterations").isEmpty()) {
      tsne.setIterations(Integer.valueOf(values.get("Iterations")));
    }
    return JsatTsne.embed(ds, norm, tsne, toString());
  }

  public String toString() {
    return "BarnesHut";
  }
}
