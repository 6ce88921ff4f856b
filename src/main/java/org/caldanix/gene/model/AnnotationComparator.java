/*
 * Orders Annotations by type, then chromosome, then start, then end, then strand, comparing
 * strings lexically and positions numerically; both arguments must be Annotations with non-null
 * type, chromosome and strand.
 */
package org.caldanix.gene.model;

import java.util.Comparator;

public class AnnotationComparator implements Comparator {
    
    public AnnotationComparator() {
    }
    
    @Override
    public int compare(Object o1, Object o2) {
        Annotation a1 = (Annotation) o1;
        Annotation a2 = (Annotation) o2;
        
        int ret;
        ret = a1.type.compareTo(a2.type);
        if (ret != 0) {
            return ret;
        }
        
        ret = a1.chromo.compareTo(a2.chromo);
        if (ret != 0) {
            return ret;
        }
        
        // A numeric compare, so start 9 sorts before 10.
        ret = Integer.compare(a1.start, a2.start);
        if (ret != 0) {
            return ret;
        }
        
        ret = Integer.compare(a1.end, a2.end);
        if (ret != 0) {
            return ret;
        }
        
        ret = a1.strand.compareTo(a2.strand);
        
        return ret;
    }
}
