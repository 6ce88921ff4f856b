/*
 * Contract for one cell in a lineage tree: start and end times, position and radius at a time, and
 * links to children, leaves and parent, plus expression queries by Sulston time.
 * MultiEmbryoTreeImage walks these links and calls isAfterOnset before sulstonTimeOnset to choose
 * colors.
 */
package org.caldanix.universalimaging;

import java.util.List;

public interface Cell{

    public double embryoTime(double sTime) throws Exception;
    
    public int getStartTime();
    
    public int getEndTime();
    
    public int maxEndTime();
    
    public double[] getPosition(int time);
    
    public double sphereRadius(int time); 
    
    public Cell[] getChildrenCells();
    
    public Cell[] getLeaves();
    
    /**
     * MultiEmbryoTreeImage uses the size of this list to give each leaf a row.
     */
    public List<Cell> getLeaves(int time);
    
    public String getName();
    
    public boolean sulstonize(Sulston sul, double slope);

    public Integer getExpressionBySulstonTime(int st) throws Exception;
    
    public boolean isAfterOnset(int threshold, int n) throws Exception;

    public Integer sulstonTimeOnset(int threshold, int n) throws Exception;
    
    public Cell getParentAsCell();
    
    public int maxDescendents();
}
