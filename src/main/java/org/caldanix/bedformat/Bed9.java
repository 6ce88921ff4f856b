/*
 * Adds the thick start, thick end and item colour columns to the six-column parse.
 */
package org.caldanix.bedformat;

public class Bed9 extends Bed6 {

    int thickStart;
    int thickEnd;
    int[] itemRGB = new int[3];
    
    public Bed9(String[] tokens) {
        super(tokens);
        thickStart = Integer.valueOf(tokens[6]);
        thickEnd = Integer.valueOf(tokens[7]);
        // The colour must have at least three comma-separated parts; "255,0,0" gives {255,0,0}.
        String[] rgb = tokens[8].split(",");
        itemRGB[0] = Integer.valueOf(rgb[0]);
        itemRGB[1] = Integer.valueOf(rgb[1]);
        itemRGB[2] = Integer.valueOf(rgb[2]);
    }
}
