package org.caldanix.genemodel;

/**
 * Holds a chromosome name, a start, an end and a char strand.
 */
public class Region {
    public String chromo;
    public int start;
    public int end;
    public char strand;
}
