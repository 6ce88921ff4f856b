/*
 * Boundary marking an annotation's start at the given location.
 */
package org.caldanix.gene.model;

public class AnnotationStart extends AnnotationBoundary {
  public AnnotationStart(int loc) {
    super(loc);
  }
}
