/*
 * Writes the reference lineage as tab-separated lines of cell name and parent name, one per node
 * in depth-first pre-order, with "null" as the parent of the root.
 */
package org.caldanix.beans;

import java.io.PrintStream;

import javax.swing.tree.DefaultMutableTreeNode;

public class SulstonReport {

    public SulstonReport() {
        
    }
    
    
    /**
     * Assumes every node's user object is a String; the node is printed before any of its
     * children.
     */
    public static void report(PrintStream stream, DefaultMutableTreeNode node) {
        String name = (String)node.getUserObject();
        String parent = null;
        if (node.getParent() != null) {
            parent = (String)((DefaultMutableTreeNode)node.getParent()).getUserObject();
        }
        stream.printf("%s\t%s\n",name, parent);
        for (int i=0; i<node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
            report(stream,child);
        }
    }

    public static void main(String[] argv) throws Exception {
        
        SulstonEmbryo sulston = new SulstonEmbryo();
        SeriesEmbryo embryo = sulston.getEmbryo();
        PrintStream stream = new PrintStream("/net/labshare/vol9/ChipSeqPipeline/RF_Model_heatmaps/Sulston.tsv");
        report(stream,embryo.root);
    }
}
