/*
 * Indexes the transcription start of every mRNA by chromosome and strand, then measures the
 * distance from a location to the nearest start. Plus-strand mRNAs use their start coordinate.
 * Minus-strand ones use their end mapped through gff.complement, so both maps run in the direction
 * of transcription. closestTSS queries both maps and converts the location the same way for the
 * minus map. allTSSs maps the minus entries back to forward coordinates.
 */
package org.caldanix.gene.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TSS {

    ModelFromGFF gff;
    /**
     * Maps chromosome to start position to the mRNAs that share that start.
     */
    TreeMap<String, TreeMap<Integer, List<Annotation>>> posStrand = new TreeMap<>();
    TreeMap<String, TreeMap<Integer, List<Annotation>>> negStrand = new TreeMap<>();

    public TSS(File gffFile) throws Exception {

        gff = new ModelFromGFF(gffFile);

        TreeMap<String, Annotation> mRNA = gff.all_mRNA();
        for (Map.Entry<String, Annotation> e : mRNA.entrySet()) {

            Annotation annot = e.getValue();
            String chromo = annot.getChromosome();
            int tss = annot.getStart();

            TreeMap<String, TreeMap<Integer, List<Annotation>>> strandMap = posStrand;
            if (annot.getStrand().equals("-")) {
                strandMap = negStrand;
                tss = gff.complement(chromo, annot.getEnd());
            }

            TreeMap<Integer, List<Annotation>> chromoMap = strandMap.get(chromo);
            if (chromoMap == null) {
                chromoMap = new TreeMap<>();
                strandMap.put(chromo, chromoMap);
            }

            // Transcripts with the same start share one list.
            List<Annotation> annotList = chromoMap.get(tss);
            if (annotList == null) {
                annotList = new ArrayList<>();
                chromoMap.put(tss, annotList);
            }

            annotList.add(annot);
        }
    }

    /**
     * Returns a signed offset, not a position. The strand with the smaller magnitude wins, and
     * plus wins ties. Minus-strand offsets are measured in complemented coordinates. The result is
     * null when neither strand has starts on chromo.
     */
    public Integer closestTSS(String chromo, int loc) {

        Integer pos = closestTSS(posStrand, chromo, loc);
        Integer neg = closestTSS(negStrand, chromo, gff.complement(chromo, loc));

        if (pos == null) {
            if (neg != null) {
                return neg;
            } else {
                return null;
            }
        } else {
            if (neg == null) {
                return pos;
            } else {
                if (Math.abs(pos) > Math.abs(neg)) {
                    return neg;
                } else {
                    return pos;
                }
            }
        }
    }

    /**
     * The offset is positive when the nearest start lies above loc, and zero or negative when it
     * lies at or below. Example: starts at 90 and 120 with loc 100 give left 10 and right 20, so
     * the result is -10. An exact hit returns 0. A stored chromoMap always holds at least one key,
     * so floor is set whenever high is null.
     */
    public static Integer closestTSS(TreeMap<String, TreeMap<Integer, List<Annotation>>> strandMap, String chromo, int loc) {

        TreeMap<Integer, List<Annotation>> chromoMap = strandMap.get(chromo);
        if (chromoMap != null) {
            Integer high = chromoMap.higherKey(loc);
            Integer floor = chromoMap.floorKey(loc);
            if (high != null) {
                if (floor != null) {
                    int right = high - loc;
                    int left = loc - floor;
                    if (right < left) {
                        return right;
                    } else {
                        return -left;
                    }
                } else {
                    return high - loc;
                }
            } else {
                return floor - loc;
            }
        }
        return null;
    }

    public TreeMap<String, TreeMap<Integer, List<Annotation>>> getPositiveTSSs() {
        return posStrand;
    }

    public TreeMap<String, TreeMap<Integer, List<Annotation>>> getNegativeTSSs() {
        return negStrand;
    }

    /**
     * Built over gff.chromosomes, so each listed chromosome gets an entry, possibly empty. Plus
     * entries are added last and replace a minus entry at the same position.
     */
    public TreeMap<String, TreeMap<Integer, List<Annotation>>> allTSSs() {
        TreeMap<String, TreeMap<Integer, List<Annotation>>> all = new TreeMap<>();

        for ( String chromo : gff.chromosomes) {
            TreeMap<Integer, List<Annotation>> allChromo = new TreeMap<>();
            all.put(chromo, allChromo);

            TreeMap<Integer, List<Annotation>>  negTSSs = negStrand.get(chromo);
            if (negTSSs != null) {
                for (Integer tss : negTSSs.keySet()) {
                    allChromo.put(gff.complement(chromo, tss), negTSSs.get(tss));
                }
            }
            TreeMap<Integer, List<Annotation>>  posTSSs = posStrand.get(chromo);
            if (posTSSs != null) {
                allChromo.putAll(posTSSs);
            }
        }
        return all;
    }

    /**
     * Builds the index from one GFF file and computes the combined map.
     */
    public static void main (String[] args) throws Exception {
        File gffFile = new File("/net/labshare/vol9/WS285/c_elegans.PRJNA13758.WS285.annotations.allwormbase.gff3");
        TSS tss = new TSS(gffFile);
        TreeMap<String, TreeMap<Integer, List<Annotation>>> all = tss.allTSSs();
    }
}
