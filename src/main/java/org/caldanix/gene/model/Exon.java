package org.caldanix.gene.model;

import java.util.List;

/**
 * An exon line of a GFF file. count is a tally kept by callers (read counts).
 */
public class Exon extends AnnotationGFF {
  public int count;

  public Exon() {
    super();
  }

  public Exon(String[] tokens) {
    super(tokens);
  }

  /**
   * The list must be sorted by start, then length. Returns the index of the first exon with the
   * same start and end as the one before it, or -1 when there is none.
   */
  public static int sameExons(List<Annotation> exons) {
    for (int i = 1; i < exons.size(); i++) {
      Annotation prev = exons.get(i - 1);
      Annotation exon = exons.get(i);
      if (prev.getStart() == exon.getStart() && prev.getEnd() == exon.getEnd()) {
        return i;
      }
    }
    return -1;
  }
}
