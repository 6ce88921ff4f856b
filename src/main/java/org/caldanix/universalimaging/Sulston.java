/*
 * An Embryo with a single root that can also give a ratio against another embryo and sulstonize
 * it.
 */
package org.caldanix.universalimaging;

public interface Sulston extends Embryo{
    
    public double sulstonRatio(Embryo embryo);
    
    public Cell getRoot();
    
    public boolean sulstonize(Embryo embryo);
}
