/*
 * Minimal embryo contract: cells looked up by name, root cells, the peak expression value and an
 * ID.
 */
package org.caldanix.universalimaging;

public interface Embryo {
    public Cell getCell(String name);
    
    public Cell[] getRoots();
    
    public int maxExpression();
    
    public String getID();
    
}
