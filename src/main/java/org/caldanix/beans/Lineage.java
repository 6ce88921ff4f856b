/*
 * Copies an EmbryoCell tree into LineageCell nodes carrying depth and parent links, then answers
 * lineage distance queries over that copy. Names given to distanceToCommonAncestor may be
 * compound. expand splits them on "/" or ":" and turns each "x" into six direction letters,
 * keeping only names found in the tree. The result is the smallest distance over all expanded
 * pairs, or -1 when no pair resolves. Distance is the number of generations from the deeper of two
 * cells up to their common ancestor.
 */
package org.caldanix.beans;

import java.util.ArrayList;

public class Lineage {
    LineageCell root;
    
    /**
     * Each child gets its own nested Lineage, which is kept only for its root; depth counts up
     * from the value given for the starting cell.
     */
    public Lineage(EmbryoCell starting, int depth, LineageCell parent) throws Exception {
        root = new LineageCell(starting.getName(), depth, parent);
        EmbryoCell[] childEmbryoCells = starting.getChildrenEmbryoCells();
        LineageCell[] ret = new LineageCell[childEmbryoCells.length];
        for (int i=0; i<childEmbryoCells.length; i++) {
            ret[i] = new Lineage(childEmbryoCells[i], depth+1, root).root;
        }
        root.setChildren(ret);
    }
    
    public LineageCell commonAncestor(String cellName1, String cellName2) {
        return commonAncestor(getCell(cellName1), getCell(cellName2));
    }
    
    /**
     * Climbs one parent at a time from the deeper cell, or from cell1 on a depth tie, until both
     * names match. Example: cells at depths 5 and 3 on sibling branches climb 5 to 4 to 3, then
     * alternate upward until they meet.
     */
    public LineageCell commonAncestor(LineageCell cell1, LineageCell cell2) {
        if (cell1.getName().equals(cell2.getName())) {
            return cell1;
        }
        else {
            if (cell1.getDepth() >= cell2.getDepth()) {
                return commonAncestor(cell1.getParent(), cell2);
            }
            else {
                return commonAncestor(cell1, cell2.getParent());
            }
        }   
    }
    
    public int distanceToCommonAncestor(String cellName1, String cellName2) {
        // Equal names return 0 before any lookup, even when the name is not in the tree.
        if (cellName1.equals(cellName2)) {
            return 0;
        }
        else {
            return distanceToCommonAncestor(expand(cellName1), expand(cellName2));
        }
    }
    
    public int distanceToCommonAncestor(String[] cellNames1, String[] cellNames2) {
        // -1 means no name in either list produced a distance.
        int ret = -1;
        for (int i=0; i<cellNames1.length; i++) {
            int d = distanceToCommonAncestor(cellNames1[i], cellNames2);
            if (d != -1) {
                if (ret == -1 || d<ret) {
                    ret = d;
                }
            }
        }
        return ret;
    }
    
    public int distanceToCommonAncestor(String cellName, String[] cellNames) {
        int ret = -1;
        for (int i=0; i<cellNames.length; i++) {
            int d = distance(cellName, cellNames[i]);
            if (d != -1) {
                if (ret == -1 || d<ret) {
                    ret = d;
                }
            }
        }
        return ret;
    }
    
    public int distance(String cellName1, String cellName2) {
        LineageCell cell1 = getCell(cellName1);
        if (cell1 == null) {
            return -1;
        }
        LineageCell cell2 = getCell(cellName2);
        if (cell2 == null) {
            return -1;
        }
        LineageCell anc = commonAncestor(cell1, cell2);
        // Example: cells at depths 6 and 4 whose ancestor is at depth 2 give max(4, 2) = 4.
        return Math.max(cell1.getDepth()-anc.getDepth(), cell2.getDepth()-anc.getDepth());
    }
    
    public LineageCell getCell(String target) {
        return root.getCell(target);
    }
    
    public String[] expand(String name) {
        // Example: "ABx/MSa" splits into "ABx" and "MSa", and each piece is then expanded
        // separately.
        String[] tokens = name.split("/|:");
        ArrayList<String> res = new ArrayList<>();
        for (String token : tokens) {
            expandX(token, res);
        }
        return res.toArray(new String[0]);
    }

    // each "x" in a name stands for any of the six division directions
    public void expandX(String name, ArrayList<String> res) {
        // Each call replaces only the first "x", so a name with two x's yields up to 36
        // candidates, each kept only if the tree holds it.
        if (name.contains("x")) {
            expandX(name.replaceFirst("x", "a"), res);
            expandX(name.replaceFirst("x", "p"), res);
            expandX(name.replaceFirst("x", "d"), res);
            expandX(name.replaceFirst("x", "v"), res);
            expandX(name.replaceFirst("x", "l"), res);
            expandX(name.replaceFirst("x", "r"), res);
        }
        else {
            if (root.getCell(name) != null) { 
                // Z2 and Z3 are checked against the tree first, then recorded as P4a and P4p
                // instead of their own names.
                if (name.equals("Z2")) { // get rid of P4 in all its possible forms
                    res.add("P4a");
                }
                else if (name.equals("Z3")) {
                    res.add("P4p");
                }
                else {
                    res.add(name);
                }
            }
        }
    }
    
    public static void main(String[] args) throws Exception {
        SulstonEmbryo sulston = new SulstonEmbryo();
        for (EmbryoCell embCell : sulston.getEmbryo().getAllCells()) {
            System.out.println(embCell.getName());
        }
        Lineage lineage = new Lineage(sulston.getRootCell(), 0, null);
        int d = lineage.distanceToCommonAncestor("Dappp", "MSappp");
    }
}
