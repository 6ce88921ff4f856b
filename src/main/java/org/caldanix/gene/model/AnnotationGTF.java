/*
 * Annotation built from parsed GTF columns; print always throws UnsupportedOperationException, so
 * printAsGTF is the way to write one.
 */
package org.caldanix.gene.model;

import java.io.PrintStream;

/**
 *
 *  only partially implemented
 */
public class AnnotationGTF extends Annotation {
    
    public AnnotationGTF(String[] toks) {
        super(toks);
    }
    
    public void print(PrintStream stream) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
