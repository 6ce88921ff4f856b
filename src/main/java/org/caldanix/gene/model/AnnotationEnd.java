package org.caldanix.gene.model;

/**
 *
 * an annotation boundary at the end of an annotation
 */
public class AnnotationEnd extends AnnotationBoundary {
    
    /**
     * Only the type marks this boundary as an end; loc passes to the superclass unchanged.
     */
    public AnnotationEnd(int loc) {
        super(loc);
    }
}
