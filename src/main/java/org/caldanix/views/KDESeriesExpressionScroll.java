package org.caldanix.views;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.caldanix.beans.EmbryoCell;
import org.caldanix.beans.SeriesEmbryo;
import org.caldanix.RNASeq.KdeFile;

public class KDESeriesExpressionScroll extends JScrollPane {
    
    /**
     * Stacks one expression panel per leaf cell of emb vertically; zblot and kde are passed
     * unchanged to every panel.
     */
    public KDESeriesExpressionScroll(SeriesEmbryo zblot, SeriesEmbryo emb, KdeFile kde) throws Exception {

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
        EmbryoCell[] cells = emb.getAllLeaves();
        for(EmbryoCell cell : cells){
            KDECellExpressionPanel cellPanel = new KDECellExpressionPanel(kde,cell,zblot,emb);
            panel.add(cellPanel);
        }
        
        setViewportView(panel);



    }

}
