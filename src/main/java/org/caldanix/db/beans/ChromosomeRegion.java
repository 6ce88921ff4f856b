package org.caldanix.db.beans;

/**
 * A stretch of one chromosome, start to end as given. The dna flag is accepted as the callers
 * pass it; the coordinates are kept unchanged either way.
 */
public class ChromosomeRegion
{
    public ChromosomeRegion(String chromo, int start, int end)
    {
        this(chromo, start, end, true);
    }
    
    public ChromosomeRegion(String chromo, int start, int end, boolean dna)
    {
        chromosome = chromo;
        this.start = start;
        this.end = end;
    }
    
    public String getChromosome()
    {
        return chromosome;
    }
    
    public int getStart()
    {
        return start;
    }
    
    public int getEnd()
    {
        return end;
    }
    
    String chromosome;
    int start;
    int end;
}
