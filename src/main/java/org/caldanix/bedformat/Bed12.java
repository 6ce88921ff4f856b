package org.caldanix.bedformat;

import java.util.TreeMap;

/**
 * One BED12 record: chrom, start, end, name, score, strand, thickStart, thickEnd, itemRgb,
 * blockCount, blockSizes, blockStarts. Coordinates are 0-based, end exclusive; block offsets are
 * relative to start. Until set, the thick region is the whole record, and a record with no
 * blocks prints as one block covering it.
 */
public class Bed12 {

    String chrom;
    int chromStart;
    int chromEnd;
    String name;
    int score;
    String strand;
    int thickStart;
    int thickEnd;
    TreeMap<Integer,Integer> blocks = new TreeMap<>(); // offset -> size, printed in offset order

    public Bed12(String chrom, int start, int end, String name, int score, String strand) {
        this.chrom = chrom;
        this.chromStart = start;
        this.chromEnd = end;
        this.name = name;
        this.score = score;
        this.strand = strand;
        this.thickStart = start;
        this.thickEnd = end;
    }

    public void addBlock(int size, int offset) {
        blocks.put(offset, size);
    }

    public void setThickStart(int thickStart) {
        this.thickStart = thickStart;
    }

    public void setThickEnd(int thickEnd) {
        this.thickEnd = thickEnd;
    }

    @Override
    public String toString() {
        TreeMap<Integer,Integer> b = blocks;
        if (b.isEmpty()) {
            b = new TreeMap<>();
            b.put(0, chromEnd - chromStart);
        }
        StringBuilder sizes = new StringBuilder();
        StringBuilder starts = new StringBuilder();
        for (Integer offset : b.keySet()) {
            sizes.append(b.get(offset)).append(",");
            starts.append(offset).append(",");
        }
        return String.format("%s\t%d\t%d\t%s\t%d\t%s\t%d\t%d\t0\t%d\t%s\t%s", chrom, chromStart, chromEnd,
                name, score, strand, thickStart, thickEnd, b.size(), sizes, starts);
    }
}
