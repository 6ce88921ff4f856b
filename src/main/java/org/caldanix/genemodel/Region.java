package org.caldanix.genemodel;

/**
 * Holds a chromosome name, a start, an end and a char stand.
 */
public class Region {
    public String chromo;
    public int start;
    public int end;
    public char stand;
}
