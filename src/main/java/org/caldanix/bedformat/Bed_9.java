package org.caldanix.bedformat;

public class Bed_9 extends BedBase {
    /**
     * Construct an empty Bed_9 with 9 fields
     */
    public Bed_9() {
        // All 9 fields start null until set.
        super(9);
    }
    
    /**
     * Construct a Bed_9 from a string array of the 9 fields
     * @param tokens String[9]
     */
    public Bed_9(String[] tokens) {
        // Keeps every token passed, even beyond 9.
        super(tokens);
    }

    public int getThickStart() {
        return Integer.valueOf(tokens[6]);
    }
    
    public int getThickEnd() {
        return Integer.valueOf(tokens[7]);
    }
    
    public String getItemRgb() {
        return tokens[8];
    } 
    
    public void setThickStart(int s) {
        tokens[6] = Integer.toString(s);
    }
    
    public void setThickEnd(int e) {
        tokens[7] = Integer.toString(e);
    }
    
    public void setItemRgb(String s) {
        tokens[8] = s;
    } 
    
    /**
     * Always writes exactly 9 columns. Extra tokens are left out, and a shorter array throws.
     */
    @Override
    public String toString() {
        return super.toString(9);
    }
}
