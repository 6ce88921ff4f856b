/*
 * Builds a Swing window that plots the gene rows of a FileDataFrame as 2-D points, drawing one
 * colored scatter plot per cluster label over a chosen pair of coordinate columns. Choosing an
 * entry in the axis list swaps xCol and yCol and redraws through updateCanvas, which also rebuilds
 * the cluster list with row counts. Selecting a cluster, or searching for a gene, sends a
 * synthetic mouse press, release and click to the canvas so that its own selection handling runs.
 * The File menu opens a data file in a new frame, saves the data frame, or shows a density peak
 * decision plot for the t-SNE columns.
 */
package org.caldanix.LMS.dataframe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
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
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.math3.ml.distance.EuclideanDistance;
import org.math.plot.Plot2DPanel;
import org.math.plot.plots.ColorBrewer;
import org.math.plot.plots.Plot;

public class TsneFrame extends JFrame {

	/**
	 * Set by open after construction; Save writes back to this file, and its folder seeds the file
	 * chooser.
	 */
	File dataFile;
	FileDataFrame df;
	JTextField epsilon = new JTextField("1.8");
	JTextField minPts = new JTextField("50");
	JLabel nDensityClusters = new JLabel("");
	JLabel nGenes = new JLabel("");
	JTextField searchField = new JTextField("");
	JTextField nKMeansClusters = new JTextField("");
	JList axisList;
	JList clusterList;
	JScrollPane clusterScroll;
	JButton searchButton = new JButton("Search");
	MouseNotifyingCanvas canvas;
	ListDisplayPanel geneDisplayPanel;
	/**
	 * Column indices are resolved once by header name in the constructor; only xCol and yCol
	 * change afterwards, following the axis list.
	 */
	int geneCol;
	String geneColName;
	/**
	 * Column whose values split rows into separate plots; while it is null, updateCanvas draws a
	 * single set labeled All.
	 */
	String clusterColumnName;
	int xCol;
	int yCol;
	int densityCol;
	int kmeansCol;
	/**
	 * Indices of the raw expression columns, handed to the gene display panel.
	 */
	int[] rawData;
	/**
	 * The axis listener compares against these exact strings, and any entry other than T-sne or
	 * PCA selects the averaged t-SNE columns.
	 */
	String[] axes = {"T-sne","T-sne(avg)","PCA"};
	
	JFileChooser fileChooser;
	ClusteringPanel clusteringPanel;
	
	
	/**
	 * Columns are looked up before any panel is built, because the panels and the first
	 * updateCanvas read them. The t-SNE columns start out as the axes, which matches index 0 being
	 * selected in the axis list.
	 */
	public TsneFrame(FileDataFrame dframe,int[] rawData,String geneHead,String tsneCol,String kmeansColName) {
		this.df = dframe;
		this.rawData = rawData;
		this.geneColName = geneHead;
		this.geneCol = df.column(geneHead);
		this.xCol = df.column("TsneX");
		this.yCol = df.column("TsneY");
		this.densityCol = df.column(tsneCol);
		this.kmeansCol = df.column(kmeansColName);
		
		getContentPane().setLayout(new BorderLayout());
		buildMenu();
		
		// west panel
		JPanel west = new JPanel();
		west.setLayout(new BoxLayout(west,BoxLayout.Y_AXIS));
		DefaultListModel model = new DefaultListModel();
		for (String axis : axes) {
			model.addElement(axis);
		}
		axisList = new JList(model);
		axisList.setSelectedIndex(0);
		axisList.setBorder(BorderFactory.createLineBorder(Color.BLACK, 4));
		axisList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events fired while the selection is still changing are skipped, so
				// the canvas redraws once per choice.
				if (!e.getValueIsAdjusting()) {
					if (axisList.getSelectedValue().equals("T-sne")) {
						xCol = df.column("TsneX");
						yCol = df.column("TsneY");
					}
					else if (axisList.getSelectedValue().equals("PCA")) {
						xCol = df.column("PCA1");
						yCol = df.column("PCA2");
					}
					else {
						xCol = df.column("AvgTsneX");
						yCol = df.column("AvgTsneY");
					}
					// Redraws with the current grouping column, so the clusters stay the same and
					// only the coordinates change.
					updateCanvas(clusterColumnName);
				}
			}
		});
		clusterList = new JList();
		clusterScroll = new JScrollPane(clusterList);
		clusterList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					clusterSelected();
				}
			}
		});

		west.add(Box.createVerticalStrut(25));
		west.add(axisList);
		west.add(Box.createVerticalStrut(25));
		west.add(clusterScroll);
		west.add(Box.createVerticalStrut(25));
		add(west,BorderLayout.WEST);
		

		clusteringPanel = new ClusteringPanel(df,this);
		clusteringPanel.setDataFrame(df);
		add(clusteringPanel,BorderLayout.SOUTH);
		
		// create the plot
		canvas = new MouseNotifyingCanvas();
		Plot2DPanel plot = new Plot2DPanel(canvas);
		plot.plotCanvas.setNotable(true);
		plot.plotCanvas.setNoteCoords(false);
		plot.addLegend("SOUTH");
		add(plot,BorderLayout.CENTER);
		
		// east panel
		String[] genes = df.getColumn(geneCol);
		// The gene panel must exist before the first updateCanvas, because every scatter plot
		// registers it as a listener.
		geneDisplayPanel = new ListDisplayPanel(genes,df,geneColName,rawData);
		add(geneDisplayPanel,BorderLayout.EAST);
		
		//north panel
		JPanel search = new JPanel();
		search.setLayout(new BoxLayout(search, BoxLayout.X_AXIS));
		search.add(Box.createHorizontalStrut(200));
		search.add(new JLabel("Enter a gene name:  "));
		search.add(Box.createHorizontalGlue());
		search.add(searchField);
		search.add(Box.createHorizontalGlue());
		search.add(searchButton);
		search.add(Box.createHorizontalStrut(200));
		search.add(nGenes);
		search.add(Box.createHorizontalStrut(20));
		add(search,BorderLayout.NORTH);
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchGene();
			}	
		});

		// clusterColumnName is still null at this point, so the first drawing uses the single
		// label All.
		updateCanvas(clusterColumnName);

	}
	
	
	
	final void buildMenu() {
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		JMenuItem openItem = new JMenuItem("Open");
		fileMenu.add(openItem);
		openItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The chooser is created once and then reused, starting in the current data file's
				// folder when one is known.
				if (fileChooser == null) {
					if (dataFile == null) {
						fileChooser = new JFileChooser();
					}
					else {
						fileChooser = new JFileChooser(dataFile.getParentFile());
					}
				}
				if (fileChooser.showOpenDialog(TsneFrame.this) == JFileChooser.APPROVE_OPTION) {
					try {
						// shown in a new window, as main shows the first file
						open(fileChooser.getSelectedFile()).fileChooser = fileChooser;
						// This window is disposed only after the new frame opens; if open throws,
						// the trace is printed and this window stays.
						dispose();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}	
		});
		JMenuItem saveItem = new JMenuItem("Save");
		fileMenu.add(saveItem);
		saveItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Writes back to the file this frame was opened from.
					df.save(dataFile);
				} catch (Exception e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(TsneFrame.this, e1.toString(), "Save failed", JOptionPane.ERROR_MESSAGE);
				}
			}	
		});
		JMenuItem saveAsItem = new JMenuItem("SaveAs");
		fileMenu.add(saveAsItem);
		saveAsItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (fileChooser == null) {
					if (dataFile == null) {
						fileChooser = new JFileChooser();
					}
					else {
						fileChooser = new JFileChooser(dataFile.getParentFile());
					}
				}
				if (fileChooser.showSaveDialog(TsneFrame.this) == JFileChooser.APPROVE_OPTION) {
					try {
						df.save(fileChooser.getSelectedFile());
					} catch (Exception e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(TsneFrame.this, e1.toString(), "Save failed", JOptionPane.ERROR_MESSAGE);
					}
				}
			}	
		});
		JMenuItem dpcPlot = new JMenuItem("Decision Plot");
		fileMenu.add(dpcPlot);
		dpcPlot.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// The decision plot always uses the t-SNE coordinates, whatever axes are currently
				// shown.
				int[] columns = new int[2];
				columns[0] = df.column("TsneX");
				columns[1] = df.column("TsneY");
				double[][] x = df.getAsDouble(columns);
				
				DensityPeakCluster dcp = new DensityPeakCluster(df);
				// calcRhoDelta must run before decisionPlot, which reads the records it computes.
				dcp.calcRhoDelta(x,new EuclideanDistance());
				dcp.decisionPlot();
			}
		});


	}

	
	private void searchGene() {
		Integer row = df.find(this.geneColName,this.searchField.getText());
		// When find returns null, the search does nothing.
		if (row != null) {
			List<String> rowData = df.getRow(row);
			double[] xy = new double[2];
			xy[0] = Double.valueOf(rowData.get(xCol));
			xy[1] = Double.valueOf(rowData.get(yCol));
			// The point is projected to screen pixels, and a left-button press, release and click
			// are sent there, so the canvas treats it as a user click on that gene.
			canvas.setCrossHair(xy);
			int[] proj = canvas.project(xy);
			canvas.mousePressed(new MouseEvent(this, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, proj[0], proj[1], 1, false));
			canvas.mouseReleased(new MouseEvent(this, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, proj[0], proj[1], 1, false));
			canvas.mouseClicked(new MouseEvent(this,MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, proj[0], proj[1], 1, false));

		}
	}
	
	private void clusterSelected() {
		String cl = (String)clusterList.getSelectedValue();
		if (cl == null) {
			return;
		}
		// List entries have the form "label - count", so the text before the first space is the
		// plot name.
		String label = cl.substring(0,cl.indexOf(" "));
		for (Plot plot : canvas.getPlots()) {
			if (plot.getName().equals(label)) {
				// click on the first point that selects only this plot
				int[] proj = null;
				double[][] x = plot.getData();
				// If no point is selected by this plot alone, the loop runs out and proj holds the
				// last point's position.
				for (int i=0;i<x.length;i++) {
					proj = canvas.project(x[i]);
					if (canvas.selectedPlots(proj).size() == 1) {
						break;
					}
				}
				canvas.mousePressed(new MouseEvent(this, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, proj[0], proj[1], 1, false));
				canvas.mouseReleased(new MouseEvent(this, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, proj[0], proj[1], 1, false));
				canvas.mouseClicked(new MouseEvent(this,MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, proj[0], proj[1], 1, false));
				
			}
		}
	}
	
	public void updateCanvas(String columnName) {
		
		// Stored so that the axis listener can redraw with the same grouping.
		this.clusterColumnName = columnName;
		
		canvas.removeAllPlots();
		
		Set<String> clusterLabels = null;
		
		if (columnName != null) {
			clusterLabels = df.columnUniqueValues(columnName);
		}
		else {
			clusterLabels = new TreeSet<String>();
			clusterLabels.add("All");
		}
		
		ArrayList<String> cList = new ArrayList<>(clusterLabels);
		// Labels are sorted as integers, so 10 comes after 9 rather than after 1; comparing a
		// label that does not parse raises NumberFormatException.
		cList.sort(new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Integer i1 = Integer.valueOf((String)o1);
				Integer i2 = Integer.valueOf((String)o2);
				return i1.compareTo(i2);
			}	
		});
		
		ColorBrewer[] brewers = ColorBrewer.getDivergingColorPalettes(true);
		brewers = ColorBrewer.getQualitativeColorPalettes(true);
		// One color per distinct label, taken from the first qualitative palette and handed out in
		// sorted order through c.
		Color[] colors = brewers[0].getColorPalette(clusterLabels.size());	
		
		int g = 0;
		
		// col stays -1 when there is no grouping column.
		int col = -1;
		if (columnName != null) {
			col = df.column(columnName);
		}
		int c = 0;
		DefaultListModel model = new DefaultListModel();
		for (String label : cList) {
			int[] rows = df.getRowsMatching(col,label);
			// This "label - count" text is what clusterSelected parses back to find the plot.
			model.addElement(String.format("%s - %d",label,rows.length));
			String[] labels = new String[rows.length];
			double[][] XY = new double[rows.length][];
			int j=0;
			for (int r : rows) {
				ArrayList<String> rowData = df.getRow(r);
				XY[j] = new double[2];
				XY[j][0] = Double.valueOf(rowData.get(xCol));
				XY[j][1] = Double.valueOf(rowData.get(yCol));
				// Gene names are kept in the same order as XY, so point j and name j come from the
				// same row.
				labels[j] = rowData.get(geneCol);
				j++;
				// g counts the rows across all plots and is shown as the total in the north panel.
				g++;	
			}
			GeneScatterPlot scatter = new GeneScatterPlot(label,colors[c],XY,labels);
			c++;
			// The gene panel hears about this plot's gene names whenever the plot notifies its
			// listeners.
			scatter.addChangeListener(geneDisplayPanel);
			canvas.addPlot(scatter);
		}
		
		// Replacing the model also clears any cluster selection.
		clusterList.setModel(model);
		
		nGenes.setText(String.format("Total Genes in Clusters=%d",g));

	}
	
	public static void main(String[] args) throws Exception {
		
		// Opens the starting data file; other files are opened from the File menu, each in a new
		// frame.
		open(new File("/nfs/labdata/FACS.mRNA.filtered.genes.pca.tsne.csv"));
	}
	
	public static TsneFrame open(File file) throws Exception {
		FileDataFrame df = new FileDataFrame(file);
		// The raw expression columns are the contiguous range between two named headers, both ends
		// included; for example, first at 5 and last at 8 gives columns 5, 6, 7 and 8.
		int firstCol = df.column("RiboZeroBitSeq1.16.0_ceh32rep2T0_1_1_Merged1");
		int lastCol = df.column("RiboZeroBitSeq1.16.0_tbx37repT4_1_2_Merged1");
		int[] cols = new int[lastCol-firstCol+1];
		for (int i=0;i<cols.length;i++) {
			cols[i] = firstCol+i;
		}
		TsneFrame tsne = new TsneFrame(df,cols,"CommonName","DensityCluster","KMeansCluster");
		// Assigned after construction, so the constructor cannot read dataFile.
		tsne.dataFile = file;
		tsne.pack();
		tsne.setSize(900,900);
		// Closing any frame made here ends the whole application.
		tsne.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		tsne.setVisible(true);
		return tsne;
	}
}
