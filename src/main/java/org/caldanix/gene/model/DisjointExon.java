/*
 * Exon subclass that adds one integer field, count.
 */
package org.caldanix.gene.model;

public class DisjointExon extends Exon {
  int count;
}
