/*
 * Declares one method that returns an integer location.
 */
package org.caldanix.gene.model;

public interface Boundary {
  public int getLocation();
}
