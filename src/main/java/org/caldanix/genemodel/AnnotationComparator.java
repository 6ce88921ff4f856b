/*
 * Orders annotations by type, then chromosome, start, end and strand, returning the first nonzero
 * comparison; both arguments are cast to Annotation, so any other object throws
 * ClassCastException.
 */
package org.caldanix.genemodel;

import java.util.Comparator;

public class AnnotationComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        Annotation a1 = (Annotation)o1;
        Annotation a2 = (Annotation)o2;
        
        int ret = a1.type.compareTo(a2.type);
        if(ret!=0) {
            return ret;
        }
        
        ret = a1.chromo.compareTo(a2.chromo);
        if(ret!=0) {
            return ret;
        }
        
        // Integer.compare gives the sign without subtracting, so large coordinates cannot
        // overflow.
        ret = Integer.compare(a1.start, a2.start);
        if(ret!=0) {
            return ret;
        }
        
        ret = Integer.compare(a1.end, a2.end);
        if(ret!=0) {
            return ret;
        }
        
        return a1.strand.compareTo(a2.strand);
    }
    
}
