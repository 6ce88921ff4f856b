/*
 * A Bed12 record followed by extra columns that are set by field name.
 */
package org.caldanix.bedformat;

import java.util.TreeMap;

public class ExtendedBed extends Bed12 {


    /**
     * Sorted by field name, so toString writes the extra columns alphabetically and not in the
     * order they were set; setting a name again replaces its value.
     */
    TreeMap<String,String> extraFields = new TreeMap<>();
    
    public ExtendedBed(String chrom, int start, int end, String name, int score, String strand) {
        super(chrom,start,end,name,score,strand);
    }
    
    public void setFieldValue(String fname, String value) {
        extraFields.put(fname, value);
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        for (String val : extraFields.values()) {
            builder.append("\t");
            builder.append(val);
        }
        return builder.toString();
    }
}
