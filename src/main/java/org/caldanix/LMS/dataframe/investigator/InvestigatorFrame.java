/*
 * Builds a Swing window for exploring clusterings of a two-column data set, with a scatter plot in
 * the centre, a cluster list on the left, per-gene rows on the right and selection and clustering
 * panels below. The plot and the list are rebuilt from the clustering currently chosen in the
 * clustering list panel and from the axes chosen in the data selection panel. The threshold field
 * and the gene search feed both rebuilds. Picking a cluster in the list colours it black on the
 * plot, pushes its rows to the rows panel and opens a box-and-whisker frame, plus a silhouette
 * frame when one is available. The File menu loads and saves investigations and data frames and
 * writes one box-and-whisker image per cluster. The frame also observes the data frame selector,
 * so row names are reloaded whenever another data frame is chosen.
 */
package org.caldanix.LMS.dataframe.investigator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.math.plot.Plot2DPanel;
import org.math.plot.plots.ColorBrewer;
import org.caldanix.LMS.dataframe.DataFrame;
import org.caldanix.LMS.dataframe.DataSet;
import org.caldanix.LMS.dataframe.FileDataFrame;
import org.caldanix.LMS.dataframe.GeneScatterPlot;
import org.caldanix.LMS.dataframe.MouseNotifyingCanvas;
import org.caldanix.LMS.dataframe.investigator.algorithm.Silhouette;

public class InvestigatorFrame extends JFrame implements Observer {

    /**
     * Starts as an empty investigation and is replaced by the one passed to the constructor; the
     * menu reloads it in place, so observers registered on it stay attached.
     */
    Investigation invest;
    protected DataSetAttributesPanel dsaPanel;
    protected DataSelectionPanel dataSelectionPanel;

    /**
     * Created by the two open menu items and reused by SaveAs, so SaveAs opens in whatever folder
     * the last open dialog used.
     */
    JFileChooser fileChooser;
    JFileChooser dirChooser;
    MouseNotifyingCanvas  canvas;
    protected ClusteringListPanel clusteringListPanel;
    ClusteringDefinitionPanel clusteringDefPanel;
    RowsInClusterPanel rowsPanel;

    /**
     * Each entry has the form "number - size characterization", and several methods recover the
     * 1-based cluster number by splitting the entry on "-".
     */
    JList clusterList;
    JButton searchButton = new JButton("Search");
    /**
     * The blank text sets the field's preferred width, and the constructor uses that width as the
     * base for the search field's maximum size.
     */
    JTextField searchField = new JTextField("      ");
    JTextField threshField = new JTextField("      ");
    JLabel totalGenes = new JLabel("   ");
    JLabel genesInClusters = new JLabel("   ");
    JLabel uniqueGenesInClusters = new JLabel("   ");
    JCheckBox uncluster = new JCheckBox("Unclustered");
    
    /**
     * Row names indexed by row number, so a row index stored in a cluster maps directly to its
     * gene name; empty until an investigation is loaded.
     */
    String[] allRowNames = new String[0];
    /**
     * Tokens from the last search; updateClusterList counts how many of them fall in each cluster.
     */
    String[] searchGenes = new String[0];

    /**
     * Passed unchanged to characterizeByMeans when each cluster's list label is built.
     */
    protected double characterizationThresh = 1.0;

    public InvestigatorFrame() throws Exception {
        this(null);
    }

    /**
     * Panels share dsaPanel, so the attribute choice made in the north bar drives
     * characterization, the rows panel and the box-and-whisker charts alike.
     */
    public InvestigatorFrame(Investigation in) throws Exception {
        super();

        this.dsaPanel = new DataSetAttributesPanel();

        Dimension dm = this.searchField.getPreferredSize();
        // Tripling the preferred width, which comes from the six-space text, caps how far
        // GroupLayout may stretch the search field.
        dm.width = 3*dm.width;
        this.searchField.setMaximumSize(dm);

        dirChooser = new JFileChooser();
        this.dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        this.uncluster.setSelected(false);
        this.uncluster.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateCanvas();
            }
        });
        
        // A fresh investigation is created even when one is passed in, so invest is never null.
        invest = new Investigation();
        if (in != null) {
            invest = in;
            allRowNames = invest.getDataRowNames();
        }

        this.getContentPane().setLayout(new BorderLayout());
        
        this.rowsPanel = new RowsInClusterPanel(this,allRowNames, this.dsaPanel);
        this.add(this.rowsPanel, BorderLayout.EAST);

        this.canvas = new MouseNotifyingCanvas();
        // Hidden so the grid does not clutter the scatter of clusters.
        this.canvas.getGrid().setVisible(false);
        Plot2DPanel plot = new Plot2DPanel(canvas);
        plot.plotCanvas.setNotable(true);
        plot.plotCanvas.setNoteCoords(false);
        plot.addLegend(Plot2DPanel.SOUTH);
        this.add(plot, BorderLayout.CENTER);

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        this.add(southPanel, BorderLayout.SOUTH);
        
        dataSelectionPanel = new DataSelectionPanel(this, dsaPanel);

        this.clusteringListPanel = new ClusteringListPanel(this, this.dsaPanel);
        // Registering here lets the clustering list refresh itself when the investigation changes,
        // for example after it is reloaded from a file.
        this.invest.addObserver(clusteringListPanel);

        this.clusteringDefPanel = new ClusteringDefinitionPanel(invest);
        // The data set selector notifies the clustering definition panel, while the data frame
        // selector notifies both the clustering list and this frame, whose update reloads row
        // names.
        this.dataSelectionPanel.getDataSetBox().addObserver(this.clusteringDefPanel);
        this.dataSelectionPanel.getDataFrameBox().addObserver(this.clusteringListPanel);
        this.dataSelectionPanel.getDataFrameBox().addObserver(this);

        southPanel.add(clusteringDefPanel.getPanel(), BorderLayout.EAST);
        southPanel.add(clusteringListPanel, BorderLayout.CENTER);
        southPanel.add(dataSelectionPanel,BorderLayout.WEST);

        this.clusterList = new JList();
        JScrollPane clusterScroll = new JScrollPane(clusterList);
        this.clusterList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Waiting until adjusting ends prevents several redraws and extra windows while
                // the user drags through the list.
                if (!e.getValueIsAdjusting()) {
                    updateCanvas();

                    String selCl = (String)clusterList.getSelectedValue();
                    if (selCl != null) {
                        // The list label "3 - 12 ..." yields "3", so sel is the 0-based index 2
                        // into the clusters array.
                        int sel = Integer.valueOf(selCl.split("-")[0].trim())-1;

                        // A non-null selection implies the list was filled by updateClusterList,
                        // which only happens when a clustering is selected.
                        Clustering clustering = clusteringListPanel.getSelectedClustering();
                        int[][] clusters = clustering.getClusters();
                        ChangeEvent event = new ChangeEvent(clusters[sel]);
                        // The event's source is the row index array of the chosen cluster, which
                        // the rows panel receives as its new content.
                        rowsPanel.stateChanged(event);

                        BoxAndWhiskerPanel chartPanel = new BoxAndWhiskerPanel(String.format("Cluster %d ; Genes %d ; Probability %.2f",sel+1,clusters[sel].length , clustering.getProbabilityThreshold()),
                                dataSelectionPanel.getSelectedDataSet(),clusters[sel],dsaPanel);
                        JFrame plotframe = new SavableImageFrame();
                        plotframe = new JFrame();
                        plotframe.getContentPane().setLayout(new BorderLayout());
                        plotframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                        plotframe.getContentPane().removeAll();
                        plotframe.add(chartPanel,BorderLayout.CENTER);
                        plotframe.setVisible(true);
                        // pack runs before setSize, so the final size is always 900 by 600,
                        // whatever the chart prefers.
                        plotframe.pack();
                        plotframe.setSize(900, 600);

                        Silhouette silh = clusteringListPanel.getSelectedSilhouette();
                        if (silh != null) {
                            JFrame silhFrame = new JFrame();
                            // The window title combines the silhouette's text form with the
                            // 1-based cluster number.
                            silhFrame.setTitle(String.format("%s Cluster:%d",silh.toString(),sel+1));
                            
                            SilhouettePanel panel = new SilhouettePanel(silh, clustering, sel);
                            silhFrame.getContentPane().add(panel);
                            
                            silhFrame.pack();
                            silhFrame.setSize(500, 900);
                            silhFrame.setVisible(true);
                            silhFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                        }
                    }
                }
            }
        });
        JPanel west = new JPanel();
        // Vertical BoxLayout with 5-pixel struts above and below the list pads it from the plot
        // edges.
        west.setLayout(new BoxLayout(west,BoxLayout.Y_AXIS));
        west.add(Box.createVerticalStrut(5));
        west.add(clusterScroll);
        west.add(Box.createVerticalStrut(5));
        this.add(west,BorderLayout.WEST);

        
        JPanel north = new JPanel();
        GroupLayout layout = new GroupLayout(north);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        north.setLayout(layout);

        JLabel geneLabel = new JLabel("Enter a gene name: ");
        JLabel threshLabel = new JLabel("Prob Threshold: ");
        JLabel totalGenesLabel = new JLabel("Total Genes: ");
        JLabel uniqueGenesLabel = new JLabel("Genes in Clusters: ");

        JButton update = new JButton("Update");
        update.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Applies the threshold field to the selected clustering, then rebuilds the list,
                // the counts and the plot.
                updateClusterList();
            }
        });

        // Components run left to right in one sequential group, and the parallel vertical group
        // puts them all on the same row; totalGenes and genesInClusters are updated elsewhere but
        // are not added to this bar.
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        hGroup
                .addComponent(geneLabel)
                .addComponent(searchField).addComponent(searchButton)
                .addGap(20)
                .addComponent(threshLabel).addComponent(threshField).addComponent(update)
                .addGap(20)
                .addComponent(uncluster)
                .addGap(20)
                .addComponent(uniqueGenesLabel).addComponent(uniqueGenesInClusters)
                .addComponent(dsaPanel);
        layout.setHorizontalGroup(hGroup);

        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup();
        vGroup.addComponent(geneLabel).addComponent(searchField).addComponent(searchButton)
                .addComponent(threshLabel).addComponent(threshField).addComponent(update)
                .addComponent(uncluster)
                .addComponent(uniqueGenesLabel).addComponent(uniqueGenesInClusters)
                .addComponent(dsaPanel);
        layout.setVerticalGroup(vGroup);
        this.add(north, BorderLayout.NORTH);

        this.searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                searchGene();
            }
        });
        
        this.buildMenu();
    }

    /**
     * Marks each found gene with a cross-hair at its position on the selected axes, then refreshes
     * the list so per-cluster match counts reflect the new tokens.
     */
    private void searchGene() {
        DataFrame df = this.getSelectedDataFrame();

        String genes = this.searchField.getText().trim();
        this.canvas.clearCrossHairs();
        // Splits on comma, tab, newline or space, so "A,B C" gives three tokens, while two
        // separators in a row give an empty token.
        this.searchGenes = genes.split(",|\t|\n| ");
        int nFound = 0;

        for (String token : this.searchGenes) {
            // Looks the token up in the column whose header sits at the investigation's row-name
            // column index; a null result means the gene is absent and it is skipped.
            Integer row = df.find(df.getHeaders().get(this.invest.getRownameColumn()),token);
            if (row != null) {
                DataSet axis = this.dataSelectionPanel.getSelectedAxes();
                // The row found in the data frame is used directly as a row index into the axes
                // data set, so both must share row order.
                double[] xy = axis.getRow(row);
                this.canvas.setCrossHair(xy);
                nFound += 1;
            }
        }
        System.out.printf("Genes found: %d\n",nFound);
        this.updateClusterList();
        this.updateCanvas();
    }

    /**
     * Every item is built with an anonymous listener, and any exception from a load or save is
     * printed rather than shown to the user.
     */
    final void buildMenu() {
        JMenuBar menuBar = new JMenuBar();
        this.setJMenuBar(menuBar);

        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);

        // open an investigation xml file
        JMenuItem openItem = new JMenuItem("Open Investigation xml");
        fileMenu.add(openItem);
        openItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FileFilter filter = new FileNameExtensionFilter("Investigation XML", "xml");
                fileChooser = new JFileChooser();
                fileChooser.setFileFilter(filter);
                if (fileChooser.showOpenDialog(InvestigatorFrame.this) == JFileChooser.APPROVE_OPTION) {
                    try {
                        File file = fileChooser.getSelectedFile();
                        // Reinitialising the same investigation object keeps observers such as the
                        // clustering list panel registered.
                        invest.init(file);
                        InvestigatorFrame.this.setTitle(file.getPath());
                        // Row names are reloaded before the redraw because updateCanvas labels
                        // each point from allRowNames.
                        InvestigatorFrame.this.allRowNames = invest.getDataRowNames();
                        rowsPanel.setGeneNames(allRowNames);
                        updateCanvas();
                        clusteringListPanel.update(invest, getSelectedDataFrame());
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        });

        // Add a DataFrame
        JMenuItem addItem = new JMenuItem("Open a DataFrame");
        fileMenu.add(addItem);
        addItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                InvestigatorFrame.this.fileChooser = new JFileChooser();
                if (fileChooser.showOpenDialog(InvestigatorFrame.this) == JFileChooser.APPROVE_OPTION) {
                    try {
                        if (!(invest == null)) {
                            File dfFile = fileChooser.getSelectedFile();
                            FileDataFrame df = new FileDataFrame(dfFile);
                            // A file named "expr.df" is merged under the title "expr", and the
                            // merge also receives the currently selected data frame.
                            String title = dfFile.getName().replace(".df","");
                            invest.mergeDataFrame(title, df,getSelectedDataFrame());
                        }
                        updateCanvas();
                        clusteringListPanel.update(invest, getSelectedDataFrame());
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        });

        // save a currently selected set as a new DataFrame file
        JMenuItem saveItem = new JMenuItem("Save DataSet as a DataFrame");
        saveItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DataSet set = getSelectedDataSet();
                FileFilter filter = new FileNameExtensionFilter("DataFrame", "df");
                JFileChooser chooser = new JFileChooser();
                chooser.setFileFilter(filter);
                if (chooser.showSaveDialog(InvestigatorFrame.this) == JFileChooser.APPROVE_OPTION) {
                    try {
                        // Writes the data set selected in the data selection panel to the chosen
                        // file, passing null as the second argument.
                        set.saveAs(chooser.getSelectedFile(), null);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        });
        fileMenu.add(saveItem);

        // save investigation in new xml file
        JMenuItem saveAsItem = new JMenuItem("SaveAs");
        fileMenu.add(saveAsItem);
        saveAsItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A chooser left by an earlier open dialog is reused; otherwise the dialog starts
                // in the folder of the investigation's file, when it has one.
                if (fileChooser == null) {
                    if (invest.getFile() == null) {
                        fileChooser = new JFileChooser();
                    } else {
                        fileChooser = new JFileChooser(invest.getFile().getParentFile());
                    }
                }
                if (fileChooser.showSaveDialog(InvestigatorFrame.this) == JFileChooser.APPROVE_OPTION) {
                    try {
                        invest.saveAs(fileChooser.getSelectedFile());
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        });

        // save box/whisker plots
        JMenuItem boxWhisk = new JMenuItem("Save Box/Whisker Plots");
        fileMenu.add(boxWhisk);
        boxWhisk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Offers every MIME type ImageIO can write, so the chosen type is one that a
                // writer exists for.
                String[] formats = ImageIO.getWriterMIMETypes();
                Object obj = JOptionPane.showInputDialog(InvestigatorFrame.this,"Select Format","",JOptionPane.QUESTION_MESSAGE, null, formats, null);
                if (obj != null) {
                    int returnVal = dirChooser.showSaveDialog(InvestigatorFrame.this);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File dir = dirChooser.getSelectedFile();

                        Clustering clustering = clusteringListPanel.getSelectedClustering();
                        if (clustering != null) {
                            int[][] clusters = clustering.getClusters();
                            // Writes one file per clustering entry, including the last one, which
                            // updateClusterList treats as the unclustered rows.
                            for (int sel=0; sel<clusters.length; sel++) {
                                ClusterBoxAndWhiskerPanel chartPanel = new ClusterBoxAndWhiskerPanel(String.format("Cluster %d ; Genes %d ",sel+1,clusters[sel].length),
                                        dataSelectionPanel.getSelectedDataSet(),clusters[sel],"Time","Series");
                                JFrame plotframe = new SavableImageFrame();
                                plotframe = new JFrame();
                                plotframe.getContentPane().setLayout(new BorderLayout());
                                plotframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                                plotframe.getContentPane().removeAll();
                                plotframe.add(chartPanel,BorderLayout.CENTER);
                                // The frame is packed and sized but never shown; the chart panel
                                // is rendered straight to a file.
                                plotframe.pack();
                                plotframe.setSize(900,600);

                                String mime = (String)obj;
                                // "image/png" gives the suffix "png", so the cluster at index 2 is
                                // saved as "Cluster03.png" in the chosen folder.
                                String suffix = mime.split("/")[1];
                                File file = new File(dir,String.format("Cluster%02d.%s",sel+1,suffix));

                                try {
                                    SavableImageFrame.saveToFile(chartPanel, file, mime);

                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                            }
                        }
                        
                    }
                }
            }
        });
    }

    /**
     * Applies the threshold, then for each cluster builds a list label from its number, its size
     * and the data set's characterization, and derives the gene counts shown in the north bar.
     */
    public void updateClusterList() {

        HashSet<Integer> unique = new HashSet<Integer>();
        DefaultListModel model = new DefaultListModel();
        Clustering clustering = this.clusteringListPanel.getSelectedClustering();
        if (clustering != null) {
            
            this.setThreshold(clustering);
            int[][] clusters = clustering.getClusters();
            int total = 0;
            for (int cl=0; cl<clusters.length; cl++) {
                String clLabel = Integer.toString(cl+1);
                int[] rows = clusters[cl];
                // Characterization uses the first attribute selected in dsaPanel, so at least one
                // attribute must be selected at this point.
                String characterization = this.dataSelectionPanel.getSelectedDataSet().characterizeByMeans(rows, this.characterizationThresh, (String)dsaPanel.getSelectedAttributes().get(0));
                TreeSet clusterGenes = new TreeSet();
                for (int i : rows) {
                    clusterGenes.add(this.allRowNames[i]);
                }
                int nMarked = 0;
                for (String markedGene : this.searchGenes) {
                    if (clusterGenes.contains(markedGene)) {
                        nMarked += 1;
                    }
                }
                // Fraction of a cluster's genes matched by the search; for example, 3 marked genes
                // in a cluster of 12 give 0.25. It is only printed, and a cluster with no rows
                // gives NaN.
                double pct = (double)nMarked/rows.length;
                model.addElement(String.format("%s - %d %s", clLabel,rows.length,characterization));
                System.out.printf("%s - %.2f\n",clLabel,pct);
                // The last entry of getClusters is treated as the unclustered rows, so it is left
                // out of the unique set and the running total.
                if (cl != clusters.length -1) {
                    // don't count the unclustered rows
                    for (int r=0; r<rows.length; r++) {
                        unique.add(rows[r]);
                    }
                    total += rows.length;
                }
            }
            // Reading the last entry assumes getClusters returns at least one array.
            int unclustered = clusters[clusters.length-1].length;
            this.clusterList.setModel(model);
            this.uniqueGenesInClusters.setText(Integer.toString(unique.size()));
            // Total memberships minus distinct rows counts repeated memberships; rows 1 and 2 in
            // cluster A and rows 2 and 3 in cluster B give a total of 4, unique 3, and a result of
            // 1.
            this.genesInClusters.setText(Integer.toString(total-unique.size()));
            this.totalGenes.setText(Integer.toString(unique.size()+unclustered));
        }
        // Redraws even when no clustering is selected, so the plot then shows every row as one
        // group.
        this.updateCanvas();
    }

    private void setThreshold(Clustering clustering) {
        double p = 0.0;
        try {
            p  = Double.valueOf(this.threshField.getText().trim());
        } catch(Exception e){}
        clustering.setProbabilityThreshold(p);
    }

    /**
     * Rebuilds the scatter plot from the selected axes, drawing one coloured group per cluster
     * with its number as a label; it does nothing until axes are selected.
     */
    public void updateCanvas() {
        DataSet axis = this.dataSelectionPanel.getSelectedAxes();
        if (axis == null) {
            return;
        }
        // Only the first two columns of each row are used as x and y below.
        double[][] x = axis.getAsDouble();
        this.canvas.removeAllPlots();
        this.canvas.removeAllPlotables();

        String selCl = (String)clusterList.getSelectedValue();
        int sel = -1;
        if (selCl != null) {
            // Here sel stays 1-based and is matched against the cluster's number below. It is -1
            // when nothing is selected, which never matches.
            sel = Integer.valueOf(selCl.split("-")[0].trim());
        }

        Clustering clustering = this.clusteringListPanel.getSelectedClustering();
        int[][] clusters;
        if (clustering == null) {
            // With no clustering, a single group holding every row is drawn, which the unclustered
            // checkbox treats as the last entry.
            clusters = new int[1][];
            int[] recs = new int[x.length];
            for (int r=0; r<x.length; r++) {
                recs[r] = r;
            }
            clusters[0] = recs;
        } else {
            // Applies the threshold before getClusters is read, so the drawn clusters match the
            // value in the threshold field.
            this.setThreshold(clustering);
            clusters = clustering.getClusters();
        }

        // if there are a lot of clusters, just show the biggest ones using 
        // the qualitative color palette
        int nc = 100;
        // shown holds the indexes into clusters in drawing order, so each cluster keeps its number
        // in the list. With more than 100 clusters, the 100 largest are drawn, largest first, and
        // the unclustered entry stays last. Colors below follow the drawing order.
        Integer[] shown = new Integer[clusters.length];
        for (int i=0; i<shown.length; i++) {
            shown[i] = i;
        }
        if (clusters.length > nc) {
            // sort decreasing cluster size
            Arrays.sort(shown, 0, shown.length-1, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Integer i1 = clusters[(Integer)o1].length;
                    Integer i2 = clusters[(Integer)o2].length;
                    return i2.compareTo(i1);
                }
            });
            // select the biggest ones
            Integer[] temp = new Integer[nc+1];
            for (int i=0; i<nc; i++) {
                temp[i] = shown[i];
            }
            temp[nc] = shown[shown.length-1];
            shown = temp;
        }

        ColorBrewer[] brewers = ColorBrewer.getDivergingColorPalettes(true);
        brewers = ColorBrewer.getQualitativeColorPalettes(true);
        // One qualitative color per cluster, indexed by position in shown.
        Color colors[] = brewers[0].getColorPalette(shown.length);
        
        int c = 0;
        int nclusters = shown.length;
        // When the box is unchecked, the last shown entry, the unclustered rows, is skipped.
        if (!this.uncluster.isSelected()) {
            nclusters -= 1;
        }
        for (int cl=0; cl<nclusters; cl++) {
            GeneScatterPlot scatter = null;
            // The label uses the real cluster number, not the drawing position, so it matches the
            // number in the list.
            String clLabel = Integer.toString(shown[cl]+1);
            double[] centroid = new double[2];
            int[] rows = clusters[shown[cl]];
            if (rows.length > 0) {
                
                String[] labels = new String[rows.length];
                double[][] XY = new double[rows.length][];
                int j = 0;
                for (int r : rows) {
                    XY[j] = new double[2];
                    XY[j][0] = x[r][0];
                    XY[j][1] = x[r][1];
                    labels[j] = this.allRowNames[r];
                    j++;
                }
                
                // sel is 1-based here, so the cluster picked in the list is drawn in black instead
                // of its palette colour.
                if (sel == shown[cl]+1) {
                    scatter = new GeneScatterPlot(clLabel, Color.black, XY, labels);
                } else {
                    scatter = new GeneScatterPlot(clLabel, colors[c], XY, labels);
                }
                // Places the cluster's label at its densest point using a radius of 0.1 in plot
                // units.
                centroid = this.getClusterCenter(XY,0.1);
            }
            // Advanced even for empty clusters, so colours stay tied to positions in shown.
            c += 1;
            if (scatter != null) {
                canvas.addPlot(scatter);
                canvas.addLabel(clLabel, Color.black, centroid);
            }
        }
    }

    /**
     * Find the point with the most points within radius r
     */
    private double[] getClusterCenter(double[][] xy, double r) {
        // Comparing by x alone means points sharing an x value are stored once in xSorted, and
        // likewise by y in ySorted.
        TreeSet<double[]> xSorted = new TreeSet<double[]>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                double[] v1 = (double[])o1;
                double[] v2 = (double[])o2;
                return Double.compare(v1[0], v2[0]);
            }
        });
        TreeSet<double[]> ySorted = new TreeSet<double[]>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                double[] v1 = (double[])o1;
                double[] v2 = (double[])o2;
                return Double.compare(v1[1], v2[1]);
            }
        });
        for (int i = 0; i < xy.length; i++) {
            xSorted.add(xy[i]);
            ySorted.add(xy[i]);
        }
        int nMax = 0;
        int index = 0;
        // For each point, counts neighbours within r along x and separately along y and sums the
        // four counts; ties keep the earliest point, and index 0 is returned when no point has
        // neighbours, so xy must not be empty.
        for (int i = 0; i<xy.length; i++) {
            int xLow = 0;
            double[] lower = xSorted.lower(xy[i]);
            // Steps outward through sorted neighbours until the gap reaches r; for (0,0), (0.05,0)
            // and (1,1), point (0,0) finds one x neighbour and none in y because the two y=0
            // points collapse, so n is 1.
            while (lower != null && (xy[i][0] - lower[0]) < r) {
                lower = xSorted.lower(lower);
                xLow += 1;
            }
            int yLow = 0;
            lower = ySorted.lower(xy[i]);
            while (lower != null && (xy[i][1] - lower[1]) < r) {
                lower = ySorted.lower(lower);
                yLow += 1;
            }
            int xHigh = 0;
            double[] high = xSorted.higher(xy[i]);
            while (high != null && (high[0] - xy[i][0]) < r) {
                high = xSorted.higher(high);
                xHigh += 1;
            }
            int yHigh = 0;
            high = ySorted.higher(xy[i]);
            while (high != null && (high[1] - xy[i][1]) < r) {
                high = ySorted.higher(high);
                yHigh += 1;
            }
            
            // The counts are per axis, so a point sharing x with some points and y with others can
            // score high without any point being near it in both.
            int n = xLow + xHigh + yLow + yHigh;
            if (n > nMax) {
                nMax = n;
                index = i;
            }
        }
 
        return xy[index];
    }

    public Investigation getInvestigation() {
        return this.invest;
    }
    public DataSet getSelectedDataSet() {
        return this.dataSelectionPanel.getSelectedDataSet();
    }
    public DataFrame getSelectedDataFrame() {
        return this.dataSelectionPanel.getSelectedDataFrame();
    }
    /**
     * Returns the 1-based number of the selected cluster, or -1 when none is selected, matching
     * the convention updateCanvas uses.
     */
    public int getSelectedCluster() {
        String selCl = (String)clusterList.getSelectedValue();
        if (selCl != null) {
            return Integer.valueOf(selCl.split("-")[0].trim());
        }
        return -1;
    }
    @Override
    public void update(Observable o, Object arg) {
        // Only data frame box changes matter here; row names are reloaded for the newly selected
        // frame so labels and the rows panel match its row indexes.
        if (o instanceof DataFrameBox) {
            DataFrameBox box = (DataFrameBox)o;
            this.allRowNames = this.invest.getDataRowNames(box.getSelected());
            this.rowsPanel.setGeneNames(this.allRowNames);
        }
    }


    /**
     * Starts with an empty investigation; data is loaded through the File menu.
     */
    public static void main(String[] args) throws Exception {
        InvestigatorFrame frame = new InvestigatorFrame();
        
        frame.pack();
        frame.setSize(1200, 900);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

}
