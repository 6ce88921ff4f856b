package org.caldanix.views.onsetmodel;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.caldanix.beans.EmbryoCell;
import org.caldanix.beans.ExpOnsetsEmbryo;
import org.caldanix.expression.ExpressionTimeSeries;
import org.caldanix.expression.OnsetExpTimeSeries;
import org.caldanix.expression.image.ValueRange;

/**
 * Stacks one onset editing panel per leaf of an embryo, all on the embryo's expression scale. The
 * onsets set here stay on the embryo's cells until its saveOnsetChanges writes them.
 */
public class OnsetsScroll extends JScrollPane {

    ArrayList<EditOnsetPanel> panels = new ArrayList<>();

    public OnsetsScroll(ExpOnsetsEmbryo emb, String user) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        ValueRange range = new ValueRange((float) emb.minExpression(), emb.maxExpression());
        for (EmbryoCell leaf : emb.getAllLeaves()) {
            OnsetExpTimeSeries ts = new OnsetExpTimeSeries(ExpressionTimeSeries.factory(leaf));
            EditOnsetPanel editPanel = new EditOnsetPanel(this, ts, user);
            editPanel.setDimension(new Dimension(800, 120));
            editPanel.setYScale(range);
            // an onset set through another leaf's panel on a shared cell shows here too
            leaf.getRoot().addOnsetListener(editPanel.getImage());
            panels.add(editPanel);
            panel.add(editPanel);
        }
        setViewportView(panel);
        getVerticalScrollBar().setUnitIncrement(30);
    }
}
