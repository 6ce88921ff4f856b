/*
 * One node of a lineage tree, holding a name, depth, parent and children. getCell searches
 * depth-first, checking this node before its children and returning the first name match. children
 * stays null until setChildren is called, and getCell loops over it for any non-matching name.
 */
package org.caldanix.beans;

public class LineageCell {

    String name;
    LineageCell parent;
    LineageCell[] children;
    int depth;
    
    public LineageCell(String name, int depth, LineageCell parent) {
        this.name = name;
        this.depth = depth;
        this.parent = parent;
    }
    
    public LineageCell getCell(String target) {
        if (name.equals(target)) {
            return this;
        }
        else {
            for (LineageCell child : children) {
                LineageCell res = child.getCell(target);
                if (res != null) {
                    return res;
                }
            }
            return null;
        }
    }
    
    public void setChildren(LineageCell[] children) {
        this.children = children;
    }
    
    public String getName() {
        return name;
    }
    
    public int getDepth() {
        return depth;
    }
    
    public LineageCell getParent() {
        return parent;
    }
    
    public LineageCell[] getChildren() {
        return children;
    }
}
