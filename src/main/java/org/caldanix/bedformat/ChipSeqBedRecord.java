/*
 * Parses a narrowPeak line that may carry trailing cluster columns: with thirteen or more tokens,
 * columns 11 to 13 are read as cluster, cluster size and target; with exactly twelve, columns 11
 * and 12 are read as cluster and target. The narrowPeak part keeps only the first ten tokens when
 * twelve or more are present. The chromosome is prefixed on load, and toString writes the cluster
 * columns back from the fields.
 */
package org.caldanix.bedformat;

/**
 * A NarrowPeakBedRecord with optional cluster, cluster size and target columns
 */
public class ChipSeqBedRecord extends NarrowPeakBedRecord {

    String cluster = null;
    String target = null;
    Integer clusterSize;
    int len;

    public ChipSeqBedRecord(String rec) {
        this(rec,"");
    }
    
    public ChipSeqBedRecord(String rec,String prefix) {
        this(rec.split("\t"),prefix);
    }

    public ChipSeqBedRecord(String[] tokens) {
        this(tokens,"");
    }
    
    public ChipSeqBedRecord(String[] tokens,String chromoPrefix) {  
        // the narrowPeak columns only: toString writes the cluster columns from the fields
        super(tokens.length >= 12 ? java.util.Arrays.copyOf(tokens, 10) : tokens);
        len = tokens.length;
        if (tokens.length >= 13) {
            cluster = tokens[10];
            clusterSize = Integer.valueOf(tokens[11]);
            target = tokens[12];
        }
        else if (tokens.length >= 12) {
            cluster = tokens[10];
            target = tokens[11];
        }
        
        // For example, prefix "chr" with chromosome "I" gives "chrI"; the empty default prefix
        // leaves it unchanged.
        setChromosome(chromoPrefix+getChromosome());
    }
    
    public int toPointCoordinate() {
        // Start 1000 with offset 50 gives 1050, the same value as getPeakLocation.
        return getStart() + getPeakOffset();
    }
    
    public void setClusterSize(int s) {
        clusterSize = s;
    }
    
    public Integer getClusterSize() {
        return clusterSize;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String t) {
        target = t;
    }
    
    public void setCluster(String c) {
        cluster = c;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        // With none of the three set, the output is the plain narrowPeak line.
        if (cluster == null && target == null && clusterSize == null) {
            return builder.toString();
        }
        
        // Once any of the three is set, all three are written in the order cluster, size, target,
        // with "null" in place of each missing one.
        if (cluster != null) {
            builder.append("\t");
            builder.append(cluster);
        }
        else {
            builder.append("\tnull");
        }
        if (clusterSize != null) {
            builder.append("\t");
            builder.append(clusterSize);
        }
        else {
            builder.append("\tnull");
        }
        if (target != null) {
            builder.append("\t");
            builder.append(target);
        }
        else {
            builder.append("\tnull");
        }
        return builder.toString();
    }
}
