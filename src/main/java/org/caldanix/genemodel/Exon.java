/*
 * Exon annotation parsed like any GFF line, whose natural order is chromosome, start, end, then
 * strand, so sorting a transcript's exons puts them in genomic order; unlike AnnotationComparator
 * it ignores type.
 */
package org.caldanix.genemodel;

public class Exon extends AnnotationGFF {

    public Exon(String[] tokens) {
        super(tokens);
    }

    public int compareTo(Object object) {
        Exon other = (Exon)object;
        int ret = chromo.compareTo(other.chromo);
        if(ret!=0) {
            return ret;
        }
        ret = Integer.compare(start, other.start);
        if(ret!=0) {
            return ret;
        }
        ret = Integer.compare(end, other.end);
        if(ret!=0) {
            return ret;
        }
        ret = strand.compareTo(other.strand);
        
        return ret;
    }
    
}
