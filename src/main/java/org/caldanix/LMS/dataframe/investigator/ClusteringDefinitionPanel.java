/*
 * Provides the form for starting a clustering run: a label for the current DataSet, combo boxes
 * for the algorithm and distance measure, a normalization selector, the chosen algorithm's own
 * parameter panel and a Cluster button. update() stores the DataSet sent by a DataSetBox. Choosing
 * another algorithm swaps in that algorithm's parameter panel and rebuilds the layout. Pressing
 * Cluster normalizes the DataSet's values, clusters them with the selected algorithm and measure,
 * and passes the resulting Clustering to the Investigation with the DataSet's DataFrame.
 */
package org.caldanix.LMS.dataframe.investigator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.caldanix.LMS.dataframe.DataSet;
import org.caldanix.LMS.dataframe.investigator.algorithm.ClusterAlgorithm;
import org.caldanix.LMS.dataframe.investigator.algorithm.DBSCAN;
import org.caldanix.LMS.dataframe.investigator.algorithm.DPC;
import org.caldanix.LMS.dataframe.investigator.algorithm.Fuzzy;
import org.caldanix.LMS.dataframe.investigator.algorithm.KMeans;
import org.caldanix.LMS.dataframe.investigator.measure.AngleMeasure;
import org.caldanix.LMS.dataframe.investigator.measure.JensenShannonMetric;
import org.caldanix.LMS.dataframe.investigator.measure.LabeledManhattan;
import org.caldanix.LMS.dataframe.investigator.measure.NamedEuclidean;
import org.caldanix.LMS.dataframe.investigator.measure.Spearman;
import org.caldanix.LMS.dataframe.investigator.transform.LenTo1;
import org.caldanix.LMS.dataframe.investigator.transform.MaxTo1;
import org.caldanix.LMS.dataframe.investigator.transform.Normalization;
import org.caldanix.LMS.dataframe.investigator.transform.NormalizationBox;
import org.caldanix.LMS.dataframe.investigator.transform.Null;
import org.caldanix.LMS.dataframe.investigator.transform.SumTo1;
import org.caldanix.LMS.dataframe.investigator.transform.Zscore;

public class ClusteringDefinitionPanel extends Observable implements Observer
{
    JPanel mainPanel = new JPanel();
    GroupLayout layout;

    /**
     * Its selected item is cast to Normalization when clustering, and its toString is passed to
     * the algorithm as the normalization label.
     */
    NormalizationBox normalizationBox;
    JComboBox algorithmBox;
    JComboBox distanceBox;
    JLabel dsValue = new JLabel("");
    JLabel dsLabel = new JLabel("DataSet");
    JLabel normalizationLabel = new JLabel("Normalization");
    JLabel algorithmLabel = new JLabel("Algorithm");
    JLabel distanceLabel = new JLabel("DistanceMeasure");
    JPanel parametersPanel = new JPanel();
    JButton clusterButton = new JButton("Cluster");

    Normalization[] normalizations = new Normalization[]
    {
        new Null(),
        new MaxTo1(),
        new SumTo1(),
        new Zscore(),
        new LenTo1()
    };

    /**
     * Holds the most recent result of a Cluster press; each press overwrites it.
     */
    Clustering clustering;
    /**
     * Null until update() receives a DataSet from a DataSetBox.
     */
    DataSet ds;
    Investigation inv;

    /**
     * The algorithm combo box must be filled before its selected item is read for the first
     * parameter panel, and parametersPanel must be set before buildGroups places it in the layout.
     */
    public ClusteringDefinitionPanel(Investigation inv)
    {
        this.inv = inv;
        layout = new GroupLayout(mainPanel);
        mainPanel.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        mainPanel.setBorder(BorderFactory.createLineBorder(Color.black, 3));

        // DefaultComboBoxModel selects the first element added, so KMeans is the initial algorithm
        // and its parameter panel is shown first.
        DefaultComboBoxModel algModel = new DefaultComboBoxModel();
        algModel.addElement(new KMeans());
        algModel.addElement(new Fuzzy());
        algModel.addElement(new DBSCAN());
        algModel.addElement(new DPC());
        algorithmBox = new JComboBox(algModel);

        DefaultComboBoxModel distModel = new DefaultComboBoxModel();
        distModel.addElement(new NamedEuclidean());
        distModel.addElement(new LabeledManhattan());
        distModel.addElement(new Spearman());
        distModel.addElement(new JensenShannonMetric());
        distModel.addElement(new AngleMeasure());
        distanceBox = new JComboBox(distModel);

        normalizationBox = new NormalizationBox();

        // initialize panel
        ClusterAlgorithm selAlg = (ClusterAlgorithm)algorithmBox.getSelectedItem();
        // Replaces the empty JPanel created in the field initializer with the selected algorithm's
        // own panel.
        parametersPanel = selAlg.getParameterPanel();

        // add listeners
        algorithmBox.addItemListener(new ItemListener()
        {
            // A JComboBox item listener is called for both the deselect and select events, so one
            // change can rebuild the layout twice; each rebuild reads the currently selected
            // algorithm.
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                ClusterAlgorithm alg = (ClusterAlgorithm)algorithmBox.getSelectedItem();
                parametersPanel = alg.getParameterPanel();
                buildGroups();
                // invalidate followed by validate makes the container lay out again with the new
                // parameter panel.
                mainPanel.invalidate();
                mainPanel.validate();
            }
        });

        // build UI
        buildGroups();

        // add listeners
        clusterButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int[] columns = null;
                String[] labels = null;
                // ds stays null until update has received a DataSet from a DataSetBox: there is
                // nothing to cluster yet.
                if (ds == null)
                {
                    return;
                }
                // The matrix comes from the DataSet and is normalized in place below, so the
                // algorithm receives the normalized values in x.
                double[][] x = ds.getAsDouble();
                Normalization norm = (Normalization)(normalizationBox.getSelectedItem());
                norm.normalize(x);
                DistanceMeasure distMeasure = (DistanceMeasure)(distanceBox.getSelectedItem());
                ClusterAlgorithm alg = (ClusterAlgorithm)(algorithmBox.getSelectedItem());
                // ds.toString() and the normalization's toString are passed in as text alongside
                // the data; the distance measure object is used as chosen in the combo box.
                clustering = alg.cluster(ds.toString(), x, distMeasure, normalizationBox.getSelectedItem().toString());

                // The Clustering is registered under the DataSet's DataFrame, so it is listed with
                // that frame's other clusterings.
                inv.addClustering(clustering, ds.getDataFrame());
            }

        });
    }

    /**
     * Rebuilds both GroupLayout axes, which is needed whenever parametersPanel is replaced by
     * another object.
     */
    private void buildGroups()
    {
        // Clearing the panel first drops the previous algorithm's parameter panel, so only the
        // components in the new groups remain.
        mainPanel.removeAll();

        // Horizontally the four labels form one column and the four value widgets a second column;
        // the parameter panel and the button sit below across the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup()
                        .addComponent(dsLabel)
                        .addComponent(algorithmLabel)
                        .addComponent(distanceLabel)
                        .addComponent(normalizationLabel)
                    )
                    .addGroup(layout.createParallelGroup()
                        .addComponent(dsValue)
                        .addComponent(algorithmBox)
                        .addComponent(distanceBox)
                        .addComponent(normalizationBox)
                    )
                )
                .addComponent(parametersPanel)
                .addComponent(clusterButton)
        );

        // Vertically each label shares a baseline-aligned row with its widget, giving four rows,
        // followed by the parameter panel and then the button.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(dsLabel)
                    .addComponent(dsValue)
                )
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(algorithmLabel)
                    .addComponent(algorithmBox)
                )
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(distanceLabel)
                    .addComponent(distanceBox)
                )
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(normalizationLabel)
                    .addComponent(normalizationBox)
                )
                .addComponent(parametersPanel)
                .addComponent(clusterButton)
        );
    }

    /**
     * Only DataSetBox notifications are handled; arg must then be the DataSet to cluster, and its
     * string becomes the DataSet label's text.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        if(o instanceof DataSetBox)
        {
            ds = (DataSet)arg;
            dsValue.setText(ds.toString());
        }
    }

    /**
     * The panel returned is the one buildGroups fills, so callers see later rebuilds in place.
     */
    public JPanel getPanel()
    {
        return mainPanel;
    }
}
