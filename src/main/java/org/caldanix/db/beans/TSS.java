package org.caldanix.db.beans;

/**
 * A transcription start site read from one GFF line: the feature's 5' end, keyed by its ID
 * attribute.
 */
public class TSS {
    String id;
    String chromosome;
    String strand;
    int position;

    public TSS() {
    }

    /**
     * A line with fewer than nine columns (a header or comment) leaves everything unset.
     */
    public void fromGFF(String line) {
        String[] tokens = line.split("\t");
        if (tokens.length < 9) {
            return;
        }
        chromosome = tokens[0];
        strand = tokens[6];
        position = Integer.valueOf(strand.equals("-") ? tokens[4] : tokens[3]);
        for (String attr : tokens[8].split(";")) {
            if (attr.trim().startsWith("ID=")) {
                id = attr.trim().substring(3);
            }
        }
    }

    public String getID() {
        return id;
    }
}
