/*
 * Keeps a BED record as its raw string tokens and reads or writes the standard columns by
 * position, converting numbers on every get and set instead of caching them. Subclasses read
 * further columns at higher indices from the same array.
 */
package org.caldanix.bedformat;

public class BedBase {
    
    String[] tokens;
    
    public BedBase(int n) {
        tokens = new String[n];
    }
    
    public BedBase(String str) {
        // Splits on tabs only; String.split drops trailing empty fields, so the token count can be
        // lower than the column count.
        tokens = str.split("\t");
    }
    
    public BedBase(String[] t) {
        this(t.length,t);
    }
    
    /**
     * Copies at most n tokens: a shorter t leaves the remaining slots null, and a longer t loses
     * its extra tokens.
     */
    public BedBase(int n,String[] t) {
        this(n);
        int mn = Math.min(n, t.length);
        for (int i=0; i<mn; i++)
            tokens[i] = t[i];
    }
    
    public String getValue(int n) {
        return tokens[n];
    }
    
    /**
     * An index at or beyond the end is silently ignored, while getValue throws for the same index.
     */
    public void setValue(int n,String v) {
        if (n < tokens.length) {
            tokens[n] = v;
        }
    }
    
    public String[] getTokens() {
        return tokens;
    }
    
    public String getChromosome() {
        return tokens[0];
    }
    
    public int getStart() {
        return Integer.valueOf(tokens[1]);
    }
    
    public int getEnd() {
        return Integer.valueOf(tokens[2]);
    }
    
    public String getName() {
        return tokens[3];
    }
    
    public int getScore() {
        return Integer.valueOf(tokens[4]);
    }
    
    public String getStrand() {
        return tokens[5];
    }
    
    public void setChromosome(String c) {
        tokens[0] = c;
    }
    
    public void setStart(int s) {
        tokens[1] = Integer.toString(s);
    }
    
    public void setEnd(int e) {
        tokens[2] = Integer.toString(e);
    }
    
    public void setName(String n) {
        tokens[3] = n;
    }
    
    public void setScore(int s) {
        tokens[4] = Integer.toString(s);
    }
    
    public void setStrand(String n) {
        tokens[5] = n;
    }

    /**
     * Joins the first n tokens with tabs; null tokens are written as "null".
     */
    public String toString(int n) {
        StringBuilder builder = new StringBuilder();
        builder.append(tokens[0]);
        for (int i=1; i<n; i++) {
            builder.append("\t");
            builder.append(tokens[i]);
        }
        return builder.toString();
    }
    
    @Override
    public String toString() {
        return toString(tokens.length);
    }
    
    /**
     * Picks the apex by priority: start plus the offset in column 10; else the midpoint of columns
     * 7 and 8; else, for a three-column record, the midpoint of start and end; else null. For
     * example, start 100 with column 10 "25" gives 125, and columns 7 and 8 of "200" and "300"
     * give 250.
     */
    public Integer getNarrowPeakApexLoc() {
        if (tokens.length >= 10) {
            Integer i = asInteger(tokens[9]);
            if (i != null) {
                return getStart() + i;
            }
        }
        if (tokens.length >= 8) {
            Integer l = asInteger(tokens[6]);
            Integer r = asInteger(tokens[7]);
            if (l != null && r != null) {
                return (l + r)/2;
            }
        }
        if (tokens.length == 3) {
            return (asInteger(tokens[1])+asInteger(tokens[2]))/2;
        }
        return null;
    }
    
    /**
     * Any parse failure, including null input, returns null instead of throwing.
     */
    public static Integer asInteger(String s) {
        Integer ret = null;
        try {
            ret = Integer.valueOf(s);
        }
        catch (Exception exc) {
            return null;
        }
        return ret;
    }
}
