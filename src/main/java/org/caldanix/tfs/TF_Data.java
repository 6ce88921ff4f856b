/*
 * Mutable record for one TF row: five identifier strings and a gene class, plus chromo, start and
 * end. TF_DB sets only the five string columns it reads, so chromo, start and end stay null, 0 and
 * 0 until a caller sets them.
 */
package org.caldanix.tfs;

public class TF_Data {
    String sequence;
    String CGC;
    String WBGene;
    String Gene;
    /**
     * TF_DB.isTF compares this with "TF" exactly, so any other value, including a different case,
     * counts as not a TF.
     */
    String geneClass;
    String chromo;
    int start;
    int end;
    
    public String getSequence() {
        return sequence;
    }
    public String getCGC() {
        return CGC;
    }
    public String getWBGene() {
        return WBGene;
    }
    public String getGene() {
        return Gene;
    }
    public String getGeneClass() {
        return geneClass;
    }
    public String getChromo() {
        return chromo;
    }
    public int getStart() {
        return start;
    }
    public int getEnd() {
        return end;
    }
    
    public void setWBGene(String WBGene) {
        this.WBGene = WBGene;
    }
    public void setGene(String Gene) {
        this.Gene = Gene;
    }
    public void setGeneClass(String geneClass) {
        this.geneClass = geneClass;
    }
    public void setChromo(String chromo) {
        this.chromo = chromo;
    }
    public void setStart(int start) {
        this.start = start;
    }
    public void setEnd(int end) {
        this.end = end;
    }
    public void setSequence(String s) {
        sequence = s;
    }
    public void setCGC(String c) {
        CGC = c;
    }
}
