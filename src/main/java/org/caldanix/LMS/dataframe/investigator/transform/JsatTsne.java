package org.caldanix.LMS.dataframe.investigator.transform;

import java.util.ArrayList;
import java.util.List;

import jsat.SimpleDataSet;
import jsat.classifiers.DataPoint;
import jsat.datatransform.visualization.TSNE;
import jsat.datatransform.visualization.VisualizationTransform;
import jsat.linear.DenseVector;

import org.caldanix.LMS.dataframe.DataFrame;
import org.caldanix.LMS.dataframe.DataSet;

/**
 * t-SNE of the normalized rows into two dimensions, with JSAT's default parameters.
 */
public class JsatTsne implements Transform {

  @Override
  public DataSet xform(DataSet ds, Normalization norm) {
    return embed(ds, norm, new TSNE(), toString());
  }

  public String toString() {
    return "Tsne";
  }

  /**
   * Runs a JSAT visualization on the normalized rows of ds and adds the two result columns to the
   * frame, as a DataSet titled "<ds>_<name>" (then "_2" ... for a repeated run) whose Coord
   * attribute is X and Y.
   */
  static DataSet embed(DataSet ds, Normalization norm, VisualizationTransform vt, String name) {
    double[][] x = ds.getAsDouble();
    norm.normalize(x);
    List<DataPoint> points = new ArrayList<DataPoint>();
    for (double[] row : x) {
      points.add(new DataPoint(new DenseVector(row)));
    }
    vt.setTargetDimension(2);
    jsat.DataSet out = vt.transform(new SimpleDataSet(points));

    String title = ds + "_" + name;
    DataFrame df = ds.getDataFrame();
    String[] heads = {title + "_X", title + "_Y"};
    title += RowNormalization.runSuffix(df, heads);
    int[] cols = df.addColumns(out, heads);
    DataSet ret = new DataSet(title, df, cols, new String[]{"Coord"});
    ret.setAttribute("Coord", 0, "X");
    ret.setAttribute("Coord", 1, "Y");
    return ret;
  }
}
