/*
 * Swing panel that stacks one label per embryo vertically, each showing the embryo's ID on that
 * embryo's color.
 */
package org.caldanix.universalimaging;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SeriesColorLegend extends JPanel {
    
    public SeriesColorLegend(Embryo[] embs, Color[] colors) {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        for (int i=0; i<embs.length; i++) {
            JLabel label = new JLabel(embs[i].getID());
            label.setOpaque(true);
            label.setBackground(colors[i]);
            // Only the fourth embryo's label gets black text; every other label uses white.
            if (i == 3) {
                label.setForeground(Color.BLACK);
            }
            else {
                label.setForeground(Color.white);
            }
            this.add(label);
        }
    }

    
}
