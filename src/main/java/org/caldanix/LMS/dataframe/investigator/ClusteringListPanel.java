/*
 * Shows the clusterings of the currently selected DataFrame as a tree, with each Clustering node
 * holding its Silhouette objects as children, under a hidden root. update() rebuilds the whole
 * tree from the Investigation whenever a DataFrameBox or the Investigation notifies it. A row of
 * buttons acts on the selected node: remove it, draw a heat map of the selected DataSet ordered by
 * cluster, ask the parent frame to update its cluster list, compute a silhouette, or save the
 * clustering as CSV. The panel also serves as the ActionListener that formSilhouette calls back
 * when a silhouette is done, which triggers a redraw of the tree.
 */
package org.caldanix.LMS.dataframe.investigator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.caldanix.LMS.dataframe.DataFrame;
import org.caldanix.LMS.dataframe.DataSet;
import org.caldanix.LMS.dataframe.investigator.algorithm.Silhouette;
import org.caldanix.heatmap.HeatMap;
import org.caldanix.imaging.binarytree.Gradient;

// UI class for the tree of Clustering objects found in an Investigation object
// Each Clustering node holds its Silhouette objects as children
public class ClusteringListPanel extends JPanel implements Observer, ActionListener
{
  /**
   * Source of the Investigation, the selected DataFrame and the selected DataSet that every button
   * action reads.
   */
  InvestigatorFrame parent;
  DataSetAttributesPanel dsaPanel;
  JTree tree;
  JButton remove;
  JButton heatmap;
  JButton reorg;
  JButton silh;
  JButton csv;
  JFileChooser chooser;

 
  /**
   * Places the buttons in one row at the bottom and the scrollable tree in the centre.
   */
  public ClusteringListPanel(InvestigatorFrame parent, DataSetAttributesPanel dsaPanel)
  {
    this.dsaPanel = dsaPanel;
    this.parent = parent;
    chooser = new JFileChooser();
    setLayout(new BorderLayout());
    JPanel south = new JPanel();
    GroupLayout southlayout = new GroupLayout(south);
    southlayout.setAutoCreateGaps(true);
    southlayout.setAutoCreateContainerGaps(true);
    remove = new JButton("Remove Selected");
    remove.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        removeSelected();
      }
    });
    heatmap = new JButton("Display HeatMap");
    heatmap.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        displayHeatmap();
      }
    });
    reorg = new JButton("Dispaly Cluster");
    reorg.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        parent.updateClusterList();
      }
    });
    silh = new JButton("Silhouette");
    silh.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        silhouette();
      }
    });
    csv = new JButton("Save CSV");
    csv.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // Any exception from saving, including the case where no clustering is selected, is
        // reported in an error dialog rather than passed on.
        int result = chooser.showSaveDialog(ClusteringListPanel.this);
        if (result == JFileChooser.APPROVE_OPTION)
        {
          try
          {
            saveCSV(chooser.getSelectedFile());
          }
          catch (Exception e)
          {
            e.printStackTrace();
            JOptionPane.showMessageDialog(ClusteringListPanel.this, "The CSV was not saved: " + e.getMessage(),
                "Save CSV", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    southlayout.setHorizontalGroup(
    southlayout.createSequentialGroup()
      .addComponent(remove)
      .addComponent(heatmap)
      .addComponent(reorg)
      .addComponent(silh)
      .addComponent(csv)
    );
    southlayout.setVerticalGroup(
    southlayout.createParallelGroup()
      .addComponent(remove)
      .addComponent(heatmap)
      .addComponent(reorg)
      .addComponent(silh)
      .addComponent(csv)
    );
    add(south, BorderLayout.SOUTH);

    // The root is hidden, so clusterings show as top-level rows and silhouettes as their children.
    tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
    tree.setVisibleRowCount(10);
    tree.setRootVisible(false);

    JScrollPane scroll = new JScrollPane(tree);
    add(scroll, BorderLayout.CENTER);

  }

  /**
   * Writes the selected clustering together with the Investigation's data row names.
   */
  private void saveCSV(File file) throws Exception
  {
    Clustering cl = getSelectedClustering();
    if (cl == null)
    {
      throw new Exception("no clustering is selected");
    }
    cl.saveAsCSV(file,parent.getInvestigation().getDataRowNames());
  }

  /**
   * Passes this panel as the listener, so actionPerformed runs once the silhouette is formed.
   */
  private void silhouette()
  {
    DataSet dataset = parent.getSelectedDataSet();
    Clustering cl = getSelectedClustering();
    cl.formSilhouette(dataset, this);
  }

  /**
   * Rebuilds the tree so the newly added Silhouette shows under its Clustering.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    System.out.println("Silhouette is done");
    // on the event thread, after formSilhouette has listed the new Silhouette
    SwingUtilities.invokeLater(() -> update(parent.getInvestigation(), parent.getSelectedDataFrame()));
  }

  /**
   * Entries are matched by their toString, and only the first entry whose string equals the
   * selected one is removed.
   */
  private void removeSelected()
  {
    Clustering selCl = getSelectedClustering();

    DataFrame df = parent.getSelectedDataFrame();
    List<Clustering> clusterings = parent.getInvestigation().getClusterings(df);
    if (selCl != null)
    {
      for(Clustering cl : clusterings)
      {
        if(cl.toString().equals(selCl.toString()))
        {
          clusterings.remove(cl);
          // Stopping right after the removal means the loop never continues iterating over a list
          // it has just changed.
          break;
        }
      }
      // The tree is rebuilt only when something was selected.
      update(parent.getInvestigation(), df);
    }
  }

  public void refresh()
  {
    parent.invalidate();
    parent.validate();
  }

  /**
   * Returns null when nothing is selected; when a Silhouette node is selected, its parent's
   * Clustering is returned, since the tree is only two levels deep below the root.
   */
  public Clustering getSelectedClustering()
  {
    TreePath path = tree.getSelectionPath();
    if (path != null)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
      Object obj = node.getUserObject();
      if (obj instanceof Clustering)
      {
        return (Clustering) obj;
      }
      else
      {
        DefaultMutableTreeNode par = (DefaultMutableTreeNode) node.getParent();
        return (Clustering) par.getUserObject();
      }
    }
    return null;
  }

  /**
   * Returns null unless the selected node itself holds a Silhouette.
   */
  public Silhouette getSelectedSilhouette()
  {
    TreePath path = tree.getSelectionPath();
    if (path != null)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
      Object obj = node.getUserObject();
      if (obj instanceof Silhouette)
      {
        return (Silhouette) obj;
      }
    }
    return null;
  }

  /**
   * Draws the selected DataSet with its values grouped by the selected clustering, laid out for 7
   * series of 5 time points each.
   */
  private void displayHeatmap()
  {
    DataSet dataset = parent.getSelectedDataSet();
    int[][] clusters = getSelectedClustering().getClusters(false);
    double[][] x = dataset.getTransposedClustered(clusters);

    // pos is the running row offset; a cluster label sits at the middle of its block, so sizes 3,
    // 0 and 4 put "1" at 1.5, skip the empty second cluster, and put "3" at 3 + 4/2 = 5.0.
    double pos = 0;
    TreeMap<Double, String> yLabels = new TreeMap();
    for(int c = 0 ; c < clusters.length; c++)
    {
      int len = clusters[c].length;
      if (len > 0)
      {
        yLabels.put(pos + len/2.0, Integer.toString(c+1));  // put cluster number at the center
      }
      pos += len;
    }

    double r = 0.5;
    double s = 2.5;
    TreeMap<Double,String> xLabels = new TreeMap();
    TreeMap<Double,String> seriesLabels = new TreeMap();
    // Columns are taken in blocks of 5: tick labels T0 to T4 fall at 0.5, 1.5 and so on, and each
    // series name sits at the block centre, 2.5, 7.5 and onwards.
    for(int i = 0; i < 7; i++)
    {
      // The series name is read from the first column of each block, index 5*i.
      String series = dataset.getAttribute("Series", 5*i);
      seriesLabels.put(s, series);
      for(int j = 0; j < 5; j++)
      {
        xLabels.put(r,String.format("T%d",j));
        r += 1;
      }
      s += 5;
    }

    Color[] colors = new Color[]{Color.BLUE,Color.GREEN,Color.YELLOW};
    // A 100-step gradient running from blue through green to yellow, whose lowest entry is then
    // replaced by black.
    Color[] gradient = Gradient.createMultiGradient(colors,100);
    gradient[0] = Color.BLACK;
    HeatMap heatMap = new HeatMap(x,true,gradient);
    heatMap.setDrawXTicks(true);
    heatMap.setDrawYTicks(true);
    heatMap.setXLabels(xLabels);
    heatMap.setXLabels(seriesLabels);
    heatMap.setYLabels(yLabels);
    JFrame heatChartFrame = new SavableImageFrame();
    heatChartFrame.setTitle(getSelectedClustering().toString());
    heatChartFrame.getContentPane().add(heatMap);
    heatChartFrame.pack();
    heatChartFrame.setSize(500,900);
    heatChartFrame.setVisible(true);
    heatChartFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    // After the frame is disposed, the heat map is removed from it and a garbage collection is
    // requested.
    heatChartFrame.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosed(WindowEvent e)
      {
        heatChartFrame.setVisible(false);
        heatChartFrame.remove(heatMap);
        heatChartFrame.dispose();
        Runtime r = Runtime.getRuntime();
        r.gc();
      }
    });
  }

  /**
   * arg is cast to DataFrame before the source is checked, so every observable that notifies this
   * panel must pass a DataFrame or null; sources other than a DataFrameBox or an Investigation are
   * ignored.
   */
  @Override
  public void update(Observable o, Object arg)
  {
    DataFrame df = (DataFrame)arg;
    Investigation inv = null;
    if(o instanceof DataFrameBox)
    {
      inv = parent.getInvestigation();
    }
    else if (o instanceof Investigation)
    {
      inv = (Investigation)o;
    }
    else
    {
      return;
    }
    update(inv, df);
  }
  
 /**
  * Builds a fresh model on each call, so the current selection and expansion state are not kept; a
  * null clustering list leaves the tree empty.
  */
 public void update(Investigation inv, DataFrame df)
  {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    List<Clustering> clList = inv.getClusterings(df);
    if (clList != null)
    {
      for (Clustering cl : inv.getClusterings(df))
      {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(cl);
        root.add(node);
        if (cl.getSilhouettes() != null)
        {
          for (Silhouette s : cl.getSilhouettes())
          {
            DefaultMutableTreeNode silhNode = new DefaultMutableTreeNode(s);
            node.add(silhNode);
          }
        }
      }
    }
    DefaultTreeModel model = new DefaultTreeModel(root);
    tree.setModel(model);
  }

}
