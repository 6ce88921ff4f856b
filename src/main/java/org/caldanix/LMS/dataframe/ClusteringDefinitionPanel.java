/*
 * Swing panel that collects clustering settings: data set, normalization, algorithm, distance and
 * the chosen algorithm's parameters. When Cluster is pressed it takes the matching columns of the
 * DataFrame as a matrix and normalizes it in place. It then runs the chosen algorithm with the
 * chosen DistanceMeasure and stores the labels as a new DataFrame column. The parent
 * ClusteringPanel is told of each new result. Every choice is matched by literal string comparison
 * against the arrays declared below, so renaming an array entry needs the same change in the
 * listener, toString and actionPerformed.
 */
package org.caldanix.LMS.dataframe;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.ml.distance.EuclideanDistance;
import org.caldanix.LMS.dataframe.investigator.measure.JensenShannonMetric;

@SuppressWarnings("serial")
public class ClusteringDefinitionPanel extends JPanel implements ActionListener {
	
	/**
	 * Receives refresh() after the parameter subpanel is swapped, and addCluster() with the
	 * settings description after each clustering run.
	 */
	ClusteringPanel parent;
	
	/**
	 * Source of the input columns and target of the label column; setDataframe can replace it
	 * between runs.
	 */
	DataFrame df;
	
	JComboBox normalizationBox;
	JComboBox dataSetBox;
	JComboBox algorithmBox;
	JComboBox distanceBox;
	
	JTextField epsilonField = new JTextField();
	JTextField minPtsField = new JTextField();
	JTextField nClustersField = new JTextField();
	JTextField cutoffField = new JTextField();
	JTextField densityThreshField = new JTextField();
	JTextField distThreshField = new JTextField();
	JTextField minClusterSizeField = new JTextField();
	JTextField minDistanceField = new JTextField();
	
	JPanel kmeansPanel = new JPanel();
	JPanel dbscanPanel = new JPanel();
	JPanel dpcPanel = new JPanel();
	/**
	 * Holds exactly one algorithm subpanel at a time; the algorithmBox listener swaps it.
	 */
	JPanel parametersPanel = new JPanel();
	JPanel qtPanel = new JPanel();
	
	JButton clusterButton = new JButton("Cluster");
	
	/**
	 * Index 0 of each array is the combo box's initial selection, so "Kmeans" starts selected.
	 */
	String[] dataSets = {"Raw Samples", "Rep Averaged", "T-sne", "T-sne(Avg)", "PCA"};
	String[] algorithms = {"Kmeans", "DBSCAN", "DPC", "QT"};
	String[] distances = {"Euclidian","JS metric", "Angle", "Spearmans"};
	String[] normalizations = {"None", "Sum=1", "Length=1"};
	
	public ClusteringDefinitionPanel(DataFrame df, ClusteringPanel parent) {
		
		setBorder(BorderFactory.createLineBorder(Color.black, 3));
		
		this.parent = parent;
		this.df = df;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		dataSetBox = new JComboBox(dataSets);
		algorithmBox = new JComboBox(algorithms);
		distanceBox = new JComboBox(distances);
		normalizationBox = new JComboBox(normalizations);
		
		add(Box.createVerticalStrut(10));
		add(new JLabel("DataSet"));
		add(dataSetBox);
		add(Box.createVerticalStrut(10));
		add(new JLabel("Normalization"));
		add(normalizationBox);
		add(Box.createVerticalStrut(10));
		
		add(new JLabel("Algorithm"));
		add(algorithmBox);
		add(Box.createVerticalStrut(10));
		// JComboBox reports the old item as DESELECTED before the new one as SELECTED, and this
		// handler acts on both, so the last call leaves the newly chosen algorithm's panel in
		// place.
		algorithmBox.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent e) { 
					parametersPanel.removeAll();
					String item = (String) e.getItem();
					if (item.equals("Kmeans")) {parametersPanel.add(kmeansPanel);}
					else if (item.equals("DBSCAN")) {parametersPanel.add(dbscanPanel);}
					else if (item.equals("DPC")) {parametersPanel.add(dpcPanel);}
					else if (item.equals("QT")) {parametersPanel.add(qtPanel);}
					// Marks the layout stale and asks the parent to refresh it, so the swapped
					// subpanel is shown.
					invalidate();
					parent.refresh();
				}
			}
		);
		
		add(new JLabel("Distance"));
		add(distanceBox);
		add(Box.createVerticalStrut(10));
		
		dbscanPanel.setLayout(new BoxLayout(dbscanPanel, BoxLayout.Y_AXIS));
		dbscanPanel.add(Box.createVerticalStrut(10));
		dbscanPanel.add(new JLabel("Epsilon"));
		dbscanPanel.add(epsilonField);
		dbscanPanel.add(Box.createVerticalStrut(10));
		dbscanPanel.add(new JLabel("minPts"));
		dbscanPanel.add(minPtsField);
		dbscanPanel.add(Box.createVerticalStrut(10));
		
		
		kmeansPanel.setLayout(new BoxLayout(kmeansPanel, BoxLayout.Y_AXIS));
		kmeansPanel.add(Box.createVerticalStrut(10));
		kmeansPanel.add(new JLabel("# of Clusters"));
		kmeansPanel.add(nClustersField);
		kmeansPanel.add(Box.createVerticalStrut(10));
		
		dpcPanel.setLayout(new BoxLayout(dpcPanel, BoxLayout.Y_AXIS));
		dpcPanel.add(Box.createVerticalStrut(10));
		dpcPanel.add(new JLabel("Cutoff"));
		dpcPanel.add(cutoffField);
		dpcPanel.add(Box.createVerticalStrut(10));
		dpcPanel.add(new JLabel("DensityThreshold"));
		dpcPanel.add(densityThreshField);
		dpcPanel.add(Box.createVerticalStrut(10));
		dpcPanel.add(new JLabel("DistanceThreshold"));
		dpcPanel.add(distThreshField);
		dpcPanel.add(Box.createVerticalStrut(10));
		
		qtPanel.setLayout(new BoxLayout(qtPanel, BoxLayout.Y_AXIS));
		qtPanel.add(Box.createVerticalStrut(10));
		qtPanel.add(new JLabel("MinimumDistance"));
		qtPanel.add(minDistanceField);
		qtPanel.add(Box.createVerticalStrut(10));
		
		
		// Starts with the Kmeans subpanel to match the default first algorithm.
		parametersPanel.add(kmeansPanel);
		add(parametersPanel);
		
		add(clusterButton);
		clusterButton.addActionListener(this);
	}
	
	/**
	 * Builds the description, e.g. "Raw Samples ; None ; Kmeans ; Euclidian ; # of Clusters: 5".
	 * actionPerformed also hashes it to name the label column, so any change to this format
	 * changes the column names produced for the same settings.
	 */
	public String toString() {
		String ret = String.format("%s ; %s ; %s ; %s", dataSetBox.getSelectedItem(), normalizationBox.getSelectedItem(), algorithmBox.getSelectedItem(), distanceBox.getSelectedItem());
		if (algorithmBox.getSelectedItem().equals("DBSCAN")) {
			ret = String.format("%s ; Epsilon: %s ; minPts: %s", ret, epsilonField.getText().trim(), minPtsField.getText().trim());
		}
		else if (algorithmBox.getSelectedItem().equals("Kmeans")) {
			ret = String.format("%s ; # of Clusters: %s", ret, nClustersField.getText().trim());
		}
		else if (algorithmBox.getSelectedItem().equals("DPC")) {
			ret = String.format("%s ; Cutoff: %s : Rho: %s ; Delta: %s", ret, cutoffField.getText().trim(), densityThreshField.getText().trim(), 
					distThreshField.getText().trim());
		}
		else if (algorithmBox.getSelectedItem().equals("QT")) {
			ret = String.format("%s ; MinCluster: %s ; MinDistance: %s ", ret, minClusterSizeField.getText().trim(), minDistanceField.getText().trim());
		}
		return ret;
	}
	
	// reads settings from "key: value" pairs separated by ';', optionally prefixed by '#'
	public void parse(String s) {
		// An empty string throws StringIndexOutOfBoundsException here.
		if (s.charAt(0)=='#') {
			s = s.substring(1);
		}
		// For example, "#DataSet: PCA ; Algorithm: DBSCAN" gives the map {Algorithm=DBSCAN,
		// DataSet=PCA}.
		String[] tokens = s.split(";");
		TreeMap<String, String> map = new TreeMap<String, String>();
		for (String token : tokens) {
			// Each token must contain ':' or index 1 throws ArrayIndexOutOfBoundsException. Text
			// after a second colon is dropped, and a repeated key keeps its last value.
			String key = token.split(":")[0].trim();
			String value = token.split(":")[1].trim();
			map.put(key, value);
		}
		if (map.get("Epsilon") != null) {
			epsilonField.setText(map.get("Epsilon"));
		}
		if (map.get("minPts") != null) {
			minPtsField.setText(map.get("minPts"));
		}
		// Unlike the other keys, this one is applied without a null check, so the field is
		// overwritten even when the key is absent.
		nClustersField.setText(map.get("# of Clusters"));
		if (map.get("DataSet") != null) {
			// On these non-editable boxes, a value that is not among the items leaves the
			// selection unchanged. Setting algorithmBox fires its item listener, which swaps the
			// parameter subpanel.
			dataSetBox.setSelectedItem(map.get("DataSet"));
		}
		if (map.get("Algorithm") != null) {
			algorithmBox.setSelectedItem(map.get("Algorithm"));
		}
		if (map.get("Distance") != null) {
			distanceBox.setSelectedItem(map.get("Distance"));
		}
	}

	/**
	 * Runs in a fixed order: pick columns, copy them to a matrix, normalize, pick the distance,
	 * cluster, then store the labels and notify the parent.
	 */
	public void actionPerformed(ActionEvent e) {
		
		int[] columns = null;
		String[] labels = null;
		
		double[][] x = null;
		if (dataSetBox.getSelectedItem().equals("T-sne")) {
			columns = new int[2];
			columns[0] = df.column("TsneX");
			columns[1] = df.column("TsneY");
		}
		else if (dataSetBox.getSelectedItem().equals("Raw Samples")) {
			// Uses every column from the first named column through the last one, inclusive,
			// relying on their order in the frame. If they sit at 5 and 9, the result is columns 5
			// to 9.
			int firstCol = df.column("RiboZeroBitSeq1.16.0_ceh32rep2T0_1_1_Merged1");
			int lastCol  = df.column("RiboZeroBitSeq1.16.0_tbx37repT4_1_2_Merged1");
			columns = new int[lastCol-firstCol+1];
			for (int i=0; i<columns.length; i++) {
				columns[i] = firstCol + i;
			}
		}
		else if (dataSetBox.getSelectedItem().equals("Rep Averaged")) {
			int firstCol = df.column("ceh32T0");
			int lastCol  = df.column("tbx37T4");
			columns = new int[lastCol-firstCol+1];
			for (int i=0; i<columns.length; i++) {
				columns[i] = firstCol + i;
			}
		}
		else if (dataSetBox.getSelectedItem().equals("PCA")) {
			columns = new int[2];
			columns[0] = df.column("PCA1");
			columns[1] = df.column("PCA2");
		}
		else if (dataSetBox.getSelectedItem().equals("T-sne(Avg)")) {
			columns = new int[2];
			columns[0] = df.column("AvgTsneX");
			columns[1] = df.column("AvgTsneY");
		}
		
		// The matrix has one row per DataFrame row and one column per selected index.
		x = df.getAsDouble(columns);
		
		// Normalization rewrites x in place, row by row, before any distance is computed; "None"
		// leaves it untouched.
		if (normalizationBox.getSelectedItem().equals("Sum=1")) {
			normalizeSum(x);
		}
		else if (normalizationBox.getSelectedItem().equals("Length=1")) {
			normalizeLength(x);
		}
		
		DistanceMeasure distMeasure = null;
		if (distanceBox.getSelectedItem().equals("Euclidian")) {
			distMeasure = new EuclideanDistance();
		}
		else if (distanceBox.getSelectedItem().equals("JS metric")) {
			distMeasure = new JensenShannonMetric();
		}
		else if (distanceBox.getSelectedItem().equals("Angle")) {
			distMeasure = new AngleMeasure();
		}
		else if (distanceBox.getSelectedItem().equals("Spearmans")) {
			distMeasure = new Spearman();
		}
		
		if (algorithmBox.getSelectedItem().equals("DBSCAN")) {
			// A blank or non-numeric field throws NumberFormatException here, before the DataFrame
			// is changed.
			double eps = Double.valueOf(epsilonField.getText().trim());
			int min = Integer.valueOf(minPtsField.getText().trim());
			DBSCAN dbscan = new DBSCAN(df);
			dbscan.cluster(eps, min, x, distMeasure);
			labels = dbscan.getClusterLabels();
		}
		else if (algorithmBox.getSelectedItem().equals("Kmeans")) {
			Kmeans kmeans = new Kmeans(df);
			kmeans.cluster(Integer.valueOf(nClustersField.getText().trim()), x, distMeasure);
			labels = kmeans.getClusterLabels();
		}
		else if (algorithmBox.getSelectedItem().equals("DPC")) {
			DensityPeakCluster dcp = new DensityPeakCluster(df);
			double cutoff = Double.valueOf(cutoffField.getText().trim());
			double rho = Double.valueOf(densityThreshField.getText().trim());
			double delta = Double.valueOf(distThreshField.getText().trim());
			// The static call takes delta before rho. Its result is stored in recs so that
			// getClusterLabels can read it.
			dcp.recs = DensityPeakCluster.cluster(cutoff, delta, rho, x, distMeasure);
			labels = dcp.getClusterLabels();
		}
		else if (algorithmBox.getSelectedItem().equals("QT")) {
			QT qt = new QT(df);
			qt.cluster(Double.valueOf(minDistanceField.getText().trim()), x, distMeasure);
			labels = qt.getClusterLabels();
		}
		
		// Identical settings give the same description and so the same column name, whose old
		// labels the new ones replace.
		String s = toString();
		df.removeColumn(Integer.toString(s.hashCode()));
		df.addColumn(labels, Integer.toString(s.hashCode()));
		
		// The parent gets the readable description, while the column is named by that
		// description's hash code.
		parent.addCluster(s);
		
	}
	
	/**
	 * Later clicks read and write this frame; nothing in the panel is rebuilt.
	 */
	public void setDataframe(DataFrame df) {
		this.df = df;
	}
	
	/**
	 * Scales each row in place so it sums to 1: [1, 3] has sum 4 and becomes [0.25, 0.75]. A row
	 * summing to 0 becomes NaN or infinite values under IEEE division.
	 */
	public static void normalizeSum(double[][] x) {
		for (int r=0; r<x.length; r++) {
			double sum = 0.0;
			for (int c=0; c<x[r].length; c++) {
				sum += x[r][c];
			}
			for (int c=0; c<x[r].length; c++) {
				x[r][c] = x[r][c] /  sum;
			}
		}
	}

	/**
	 * Scales each row in place to Euclidean length 1: [3, 4] has length 5 and becomes [0.6, 0.8].
	 * An all-zero row becomes NaN, since 0/0 is NaN.
	 */
	public static void normalizeLength(double[][] x) {
		for (int r=0; r<x.length; r++) {
			double sumsqr = 0.0;
			for (int c=0; c<x[r].length; c++) {
				sumsqr += x[r][c] * x[r][c];
			}
			sumsqr = Math.sqrt(sumsqr);
			for (int c=0; c<x[r].length; c++) {
				x[r][c] = x[r][c] / sumsqr;
			}
		}
	}

}
