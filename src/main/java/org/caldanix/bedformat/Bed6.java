/*
 * Parses the first six BED columns once, at construction, into typed fields.
 */
package org.caldanix.bedformat;

public class Bed6 {

    String chrom;
    int chromStart;
    int chromEnd;
    String name;
    int score;
    String strand;
    
    /**
     * Fewer than six tokens throws ArrayIndexOutOfBoundsException, and non-integer start, end or
     * score text throws NumberFormatException.
     */
    public Bed6(String[] tokens) {
        chrom = tokens[0];
        chromStart = Integer.valueOf(tokens[1]);
        chromEnd = Integer.valueOf(tokens[2]);
        name = tokens[3];
        score = Integer.valueOf(tokens[4]);
        strand = tokens[5];
    }
    
    public String getChromosome() {
        return chrom;
    }
    
    public int getStart() {
        return chromStart;
    }
    
    public int getEnd() {
        return chromEnd;
    }
    
    public String getName() {
        return name;
    }
    
    public String getStrand() {
        return strand;
    }
    
    public int getScore() {
        return score;
    }
}
