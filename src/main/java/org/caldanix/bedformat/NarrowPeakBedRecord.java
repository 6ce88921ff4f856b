/*
 * A narrowPeak record over the BedBase token array: signal, p and q values sit in columns 7 to 9
 * and the peak offset in column 10. Records order by chromosome, then start, end and name.
 */
package org.caldanix.bedformat;

public class NarrowPeakBedRecord extends BedBase implements Comparable,SingleBasePosition {

    public NarrowPeakBedRecord() {
        super(10);
    }
    
    public NarrowPeakBedRecord(String rec) {
        this(rec.split("\t"));
    }

    public NarrowPeakBedRecord(String[] tokens) {
        super(tokens);
    }

    @Override
    public NarrowPeakBedRecord clone() {
        // Copies by formatting and re-splitting, so the clone gets its own token array; trailing
        // empty fields are lost in that round trip.
        return new NarrowPeakBedRecord(toString());
    }
    
    public double getSignalValue() {
        return Double.valueOf(tokens[6]);
    }

    public double getPValue() {
        return Double.valueOf(tokens[7]);
    }
    
    public void setPValue(double v) {
        tokens[7] = Double.toString(v);
    }

    public double getQValue() {
        return Double.valueOf(tokens[8]);
    }

    public String getStage() {
        // Returns the text after the first underscore ("X_Y" gives "Y"); with no underscore,
        // indexOf returns -1 and the whole name is returned.
        int i = getName().indexOf("_");
        return getName().substring(i+1);
    }

    public String getTF() {
        // Returns the text before the first underscore, or the whole name if there is none.
        return getName().split("_")[0];
    }

    public Integer getPeakOffset() {
        return Integer.valueOf(tokens[9]);
    }

    public void setPeakOffset(int l) {
        tokens[9] = Integer.toString(l);
    }

    public int getPeakLocation() {
         return getStart()+getPeakOffset();
    }

    @Override
    public int compareTo(Object o) {
        NarrowPeakBedRecord other = (NarrowPeakBedRecord)o;
        // Chromosomes compare as plain strings, so "chr10" sorts before "chr2".
        int ret = this.getChromosome().compareTo(other.getChromosome());
        if (ret == 0) {
            ret = Integer.compare(this.getStart(),other.getStart());
            if (ret == 0) {
                ret = Integer.compare(this.getEnd(),other.getEnd());
            }
            if (ret == 0) {
                ret = this.getName().compareTo(other.getName());
            }
        }
        return ret;
    }

    @Override
    public int getSingleBasePosition() {
        return getPeakLocation();
    }
}
