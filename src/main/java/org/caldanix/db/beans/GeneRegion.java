/*
 * A ChromosomeRegion that also carries a strand value. The four-argument constructor passes dna as
 * true, while the five-argument one lets the caller choose.
 */
package org.caldanix.db.beans;

public class GeneRegion extends ChromosomeRegion
{
    public GeneRegion(String chromo,int start, int end,int strand)
    {
        this(chromo,start,end,strand,true);
    }
    
    public GeneRegion(String chromo,int start,int end, int withStrand,boolean dna)
    {
        super(chromo,start,end,dna);
        strand = withStrand;
    }
    
    public int getStrand()
    {
        return strand;
    }
    
    int strand;
}
