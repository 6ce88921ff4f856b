package org.caldanix.LMS.dataframe.investigator.transform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.caldanix.LMS.dataframe.DataSet;

/**
 * Averages the columns that carry the same attribute values (replicates of one sample), then
 * normalizes the averaged rows. The averaged columns keep those attribute values.
 */
public class AverageSamples implements Transform {

  @Override
  public DataSet xform(DataSet ds, Normalization norm) {
    int[] cols = ds.getColumns();
    // set positions of the columns in each group, keyed by the joined attribute values
    LinkedHashMap<String, List<Integer>> groups = new LinkedHashMap<>();
    for (int c = 0; c < cols.length; c++) {
      groups.computeIfAbsent(ds.columnNameFromAttributes(c), k -> new ArrayList<Integer>()).add(c);
    }

    String title = ds + "_" + this;
    int[][] frameCols = new int[groups.size()][];
    String[] heads = new String[groups.size()];
    int g = 0;
    for (String key : groups.keySet()) {
      List<Integer> members = groups.get(key);
      frameCols[g] = new int[members.size()];
      for (int i = 0; i < frameCols[g].length; i++) {
        frameCols[g][i] = cols[members.get(i)];
      }
      heads[g] = title + "_" + key;
      g++;
    }

    title += RowNormalization.runSuffix(ds.getDataFrame(), heads);
    double[][] x = ds.getDataFrame().getAveraged(frameCols);
    norm.normalize(x);
    String[] keys = ds.getAttributes().toArray(new String[0]);
    DataSet ret = RowNormalization.addDataSet(ds.getDataFrame(), title, x, heads, keys);
    g = 0;
    for (List<Integer> members : groups.values()) {
      for (String key : keys) {
        ret.setAttribute(key, g, ds.getAttribute(key, members.get(0)));
      }
      g++;
    }
    return ret;
  }

  public String toString() {
    return "AverageSamples";
  }
}
