/*
 * Describes where one position sits among genes on a chromosome: the gene containing it, the
 * nearest gene ordered after it and the nearest gene ending before it, each with strand and
 * distance. locateInGenome fills these fields from htsjdk interval structures and must run before
 * any pick method. The pick methods then apply strand rules to choose likely target genes. A null
 * gene field means no such gene was found, and its distance then stays 0.
 */
package org.caldanix.gene.model;

import htsjdk.samtools.util.Interval;
import htsjdk.samtools.util.IntervalTree;
import htsjdk.samtools.util.IntervalTreeMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Neighborhood {
    String chromo;
    int meanPos;
    String intraGene;
    String upGene;
    String upStrand;
    int upDist;
    String downGene;
    String downStrand;
    int downDist;

    public Neighborhood(String chromo, int pos) {
        this.chromo = chromo;
        meanPos = pos;
    }

    /**
     * geneTreeMap answers containment, while geneTree is given only positions, so it must hold the
     * genes of this chromosome alone. A node value may be one Annotation or an ArrayList of them,
     * and in the list case the first is used.
     */
    public void locateInGenome(IntervalTreeMap geneTreeMap, IntervalTree geneTree) {
        Interval peakInterval = new Interval(chromo, meanPos, meanPos);
        Collection overlappingGene = geneTreeMap.getOverlapping(peakInterval);
        if (!overlappingGene.isEmpty()) {
            Annotation geneAnnot = null;
            Object obj = overlappingGene.iterator().next();
            if (obj instanceof ArrayList) {
                geneAnnot = (Annotation) ((ArrayList)overlappingGene.iterator().next()).get(0);
            } else {
                geneAnnot = (Annotation) overlappingGene.iterator().next();
            }
            intraGene = geneAnnot.getGeneName();
        }
        // min(meanPos+1, meanPos+1) gives the lowest node ordered at or after the next base.
        // Example: position 100 and a gene starting at 150 give upDist 50.
        IntervalTree.Node upnode = geneTree.min(meanPos+1, meanPos+1);
        if (upnode != null) {
            Annotation upAnnot = null;
            if (upnode.getValue() instanceof ArrayList) {
                upAnnot = (Annotation) ((ArrayList)upnode.getValue()).get(0);
            } else {
                upAnnot = (Annotation) upnode.getValue();
            }
            upGene = upAnnot.getGeneName();
            upStrand = upAnnot.getStrand();
            upDist = upAnnot.getStart()-meanPos;
        }
        // walk back to the nearest gene that ends before the position
        Iterator<IntervalTree.Node> iter = (Iterator<IntervalTree.Node>) geneTree.reverseIterator(meanPos, meanPos);
        while (iter.hasNext()) {
            IntervalTree.Node downnode = iter.next();
            Annotation downAnnot = null;
            if (downnode.getValue() instanceof ArrayList) {
                downAnnot = ((ArrayList<Annotation>)downnode.getValue()).get(0);
            } else {
                downAnnot = (Annotation) downnode.getValue();
            }
            // Nodes come back in decreasing order from the position, and genes that end at or
            // after it are skipped. Example: a gene ending at 80 for position 100 gives downDist
            // 20.
            if (downAnnot.getEnd() < meanPos) {
                downGene = downAnnot.getGeneName();
                downStrand = downAnnot.getStrand();
                downDist = meanPos - downAnnot.getEnd();
                break;
            }
        }
    }

    /**
     * A containing gene wins outright. Otherwise the earlier gene counts only on "-" and the later
     * one only on "+", each within dist. If both qualify the nearer one wins, and a tie goes to
     * the earlier gene. Example: dist 500, downDist 300 on "-" and upDist 200 on "+" give upGene.
     */
    public String possibleFlyPeakTarget(int dist) {
        if (intraGene != null) {
            return intraGene;
        } else  {
            String downPossible = null;
            if (downGene != null) {
                if (downStrand.equals("-") && downDist <= dist) {
                    downPossible = downGene;
                }
            }
            String upPossible = null;
            if (upGene != null) {
                if (upStrand.equals("+") && upDist <= dist) {
                    upPossible = upGene;
                }
            }
            if (upPossible == null) {
                return downPossible;
            } else if (downPossible == null) {
                return upPossible;
            } else {
                if (upDist < downDist) {
                    return upPossible;
                } else {
                    return downPossible;
                }
            }
        }
    }

    /**
     * Lists every gene found, in the order containing, earlier, later, with no strand or distance
     * check.
     */
    public List<String> pickPossibleTargetsPermissive() {
        ArrayList<String> ret = new ArrayList<>();
        if (intraGene != null) {
            ret.add(intraGene);
        }
        if (downGene != null) {
            ret.add(downGene);
        }
        if (upGene != null) {
            ret.add(upGene);
        }
        return ret;
    }

    /**
     * The strand rules apply only when no gene contains the position; otherwise the containing
     * gene is the only answer.
     */
    public List<String> pickPossibleTargets() {
        ArrayList<String> ret = new ArrayList<>();
        if (intraGene != null) {
            ret.add(intraGene);
        } else  {
            if (downGene != null) {
                if (downStrand.equals("-")) {
                    ret.add(downGene);
                }
            }
            if (upGene != null) {
                if (upStrand.equals("+")) {
                    ret.add(upGene);
                }
            }
        }
        return ret;
    }

    /**
     * Like pickPossibleTargets, but the strand-filtered neighbours are added even when a
     * containing gene exists.
     */
    public List<String> pickPossible5PrimeTargets() {
        ArrayList<String> ret = new ArrayList<>();
        if (intraGene != null) {
            ret.add(intraGene);
        }
        if (downGene != null) {
            if (downStrand.equals("-")) {
                ret.add(downGene);
            }
        }
        if (upGene != null) {
            if (upStrand.equals("+")) {
                ret.add(upGene);
            }
        }
        return ret;
    }
    /**
     * A lone neighbour counts only if the earlier one is on "-" or the later one on "+". With both
     * present, two "+" neighbours pick the later gene and two "-" neighbours pick the earlier one.
     * Mixed strands pick the nearer gene, and a tie goes to the later one.
     */
    public String pickPossibleTarget() {
        if (intraGene != null) {
            return intraGene;
        } else if (downGene == null) {
            if ("+".equals(upStrand)) {
                return upGene;
            } else {
                return null;
            }
        } else if (upGene == null) {
            if (downStrand.equals("-")) {
                return downGene;
            } else {
                return null;
            }
        } else {
            if (downStrand.equals("+") && upStrand.equals("+")) {
                return upGene;
            } else if (downStrand.equals("-") && upStrand.equals("-")) {
                return downGene;
            } else if (downStrand.equals("-") && upStrand.equals("+")) {
                if (downDist < upDist) {
                    return downGene;
                } else {
                    return upGene;
                }
            } else if (downStrand.equals("+") && upStrand.equals("-")) {
                if (downDist < upDist) {
                    return downGene;
                } else {
                    return upGene;
                }
            } else {
                return null;
            }
        }
    }
}
