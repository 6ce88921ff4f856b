package org.caldanix.LMS.dataframe.investigator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.caldanix.LMS.dataframe.DataFrame;
import org.caldanix.LMS.dataframe.DataSet;
import org.caldanix.LMS.dataframe.investigator.transform.Normalization;
import org.caldanix.LMS.dataframe.investigator.transform.Transform;
import org.caldanix.LMS.dataframe.investigator.transform.TransformBox;

/**
 * Choosers for the data frame, the data set and the 2-column data set used as plot axes, and a
 * transform that makes new data sets from the selected one. Follows the investigation, so new or
 * merged frames and data sets appear.
 */
public class DataSelectionPanel extends JPanel implements Observer {

    InvestigatorFrame parent;
    DataFrameBox dfBox = new DataFrameBox();
    DataSetBox dsBox = new DataSetBox();
    AxesBox axesBox = new AxesBox();
    TransformBox transformBox = new TransformBox();
    JButton transformButton = new JButton("Transform");

    public DataSelectionPanel(InvestigatorFrame parent, DataSetAttributesPanel dsaPanel) {
        this.parent = parent;

        dfBox.addObserver(this);
        dsBox.addObserver(dsaPanel);
        dsBox.addObserver(axesBox);
        parent.getInvestigation().addObserver(this);

        axesBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DataSelectionPanel.this.parent.updateCanvas();
            }
        });
        // AxesBox replaces its model when the data sets change, which fires no action
        axesBox.addPropertyChangeListener("model", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                DataSelectionPanel.this.parent.updateCanvas();
            }
        });
        transformButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                transform();
            }
        });

        JLabel dfLabel = new JLabel("DataFrame");
        JLabel dsLabel = new JLabel("DataSet");
        JLabel axesLabel = new JLabel("Axes");
        JLabel transformLabel = new JLabel("Transform");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(false);
        // one column, labels above their boxes, to leave the clustering tree its width
        layout.setHorizontalGroup(
            layout.createParallelGroup()
                .addComponent(dfLabel)
                .addComponent(dfBox.getBox())
                .addComponent(dsLabel)
                .addComponent(dsBox.getBox())
                .addComponent(axesLabel)
                .addComponent(axesBox)
                .addComponent(transformLabel)
                .addComponent(transformBox)
                .addComponent(transformButton)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addComponent(dfLabel)
                .addComponent(dfBox.getBox())
                .addComponent(dsLabel)
                .addComponent(dsBox.getBox())
                .addComponent(axesLabel)
                .addComponent(axesBox)
                .addComponent(transformLabel)
                .addComponent(transformBox)
                .addComponent(transformButton)
        );
    }

    /**
     * Runs the chosen transform on the selected data set with the normalization chosen for
     * clustering, and adds the resulting data set to the investigation.
     */
    void transform() {
        DataSet ds = getSelectedDataSet();
        if (ds == null) {
            return;
        }
        Normalization norm = (Normalization)parent.clusteringDefPanel.normalizationBox.getSelectedItem();
        Transform xform = (Transform)transformBox.getSelectedItem();
        DataSet result = xform.xform(ds, norm);
        if (result != null) {
            parent.getInvestigation().addDataSet(result);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        Investigation inv = parent.getInvestigation();
        if (o instanceof Investigation) {
            dfBox.setDataFrames(inv.getDataFrames());
        }
        // the data sets of the selected frame, also when the investigation changed them
        DataFrame df = dfBox.getSelected();
        if (df != null) {
            dsBox.setDataSets(inv.getDataSets(df));
        }
    }

    public DataSetBox getDataSetBox() {
        return dsBox;
    }

    public DataFrameBox getDataFrameBox() {
        return dfBox;
    }

    public DataSet getSelectedDataSet() {
        return dsBox.getSelected();
    }

    public DataFrame getSelectedDataFrame() {
        return dfBox.getSelected();
    }

    public DataSet getSelectedAxes() {
        return (DataSet)axesBox.getSelectedItem();
    }
}
