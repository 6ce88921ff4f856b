package org.caldanix.bedformat;

public class BedRecordATAC extends Bed9 implements SingleBasePosition {

    /**
     * Bed9 format for recording ATAC data.
     * chrom    chromStart   chromEnd  name   score   strand   thickStart   thickEnd    itemRGB
     * @param tokens 
     */
    public BedRecordATAC(String[] tokens) {
        super(tokens);
    }

    /**
     * Integer division rounds down: start 100, end 201 gives 150.
     */
    @Override
    public int getSingleBasePosition() {
        return (getStart()+getEnd())/2;
    }
}
