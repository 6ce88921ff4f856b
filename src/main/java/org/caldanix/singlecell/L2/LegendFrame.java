/*
 * Shows the cell type abbreviation legend from CellTypeGeneExp in its own window, and closing the
 * window exits the program.
 */
package org.caldanix.singlecell.L2;

import javax.swing.JFrame;

public class LegendFrame {
    
    public static void main(String[] args) throws Exception {
        JFrame lframe = new JFrame();
        lframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        lframe.add(org.caldanix.singlecell.L2.CellTypeGeneExp.getLegendPanel());
        lframe.pack();
        lframe.setVisible(true);
    } 
}
