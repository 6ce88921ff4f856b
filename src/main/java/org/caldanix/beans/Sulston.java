package org.caldanix.beans;

/**
 * A cell's start and end in Sulston time and the ratio of Sulston time to this embryo's time
 */
public class Sulston {
    int start;
    int end;
    double ratio;

    public Sulston(int start, int end, double ratio) {
        this.start = start;
        this.end = end;
        this.ratio = ratio;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public double getRatio() {
        return ratio;
    }
}
