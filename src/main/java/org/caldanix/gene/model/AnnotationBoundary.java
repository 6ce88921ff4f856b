package org.caldanix.gene.model;

import java.util.Comparator;

/**
 * A single position at the start or end of an annotation.
 */
public abstract class AnnotationBoundary implements Boundary {
  int loc;

  public AnnotationBoundary(int loc) {
    this.loc = loc;
  }

  @Override
  public int getLocation() {
    return loc;
  }

  /**
   * Orders by location; List.sort is stable, so equal locations keep their order.
   */
  public static Comparator<AnnotationBoundary> getComparator() {
    return Comparator.comparingInt(AnnotationBoundary::getLocation);
  }
}
