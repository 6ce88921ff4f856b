package org.caldanix.beans;

import java.util.ArrayList;

/**
 * One nucleus at one time point, a line of an AceTree nuclei file:
 * index, status, pred, succ1, succ2, x, y, z, size, name, weight, rweight, rsum, rcount,
 * assignedID, rwraw, rwcorr1, rwcorr2, rwcorr3, rwcorr4
 */
public class TimePointNucleus {
    int index;
    int status;
    int pred;
    int succ1;
    int succ2;
    int x;
    int y;
    double z;
    int size;
    String name;
    int time;           // 0-based: t001-nuclei is time 0
    String seriesID;
    double[] values;    // the columns after the name
    ArrayList<TimePointNucleus> successors = new ArrayList<TimePointNucleus>();
    TimePointNucleus predecessor = null;

    public TimePointNucleus(String seriesID, int time, String line) {
        this.seriesID = seriesID;
        this.time = time;
        String[] tokens = line.split(",");
        index = Integer.parseInt(tokens[0].trim());
        status = Integer.parseInt(tokens[1].trim());
        pred = Integer.parseInt(tokens[2].trim());
        succ1 = Integer.parseInt(tokens[3].trim());
        succ2 = Integer.parseInt(tokens[4].trim());
        x = (int)Double.parseDouble(tokens[5].trim());
        y = (int)Double.parseDouble(tokens[6].trim());
        z = Double.parseDouble(tokens[7].trim());
        size = (int)Double.parseDouble(tokens[8].trim());
        name = tokens.length > 9 ? tokens[9].trim() : "";
        values = new double[Math.max(0, tokens.length - 10)];
        for (int i=0; i<values.length; i++) {
            String t = tokens[10+i].trim();
            values[i] = t.isEmpty() ? 0. : Double.parseDouble(t);
        }
    }

    // column after the name: 0 weight, 1 rweight, 2 rsum, 3 rcount, 5 rwraw, 6..9 rwcorr1..4
    int value(int col) {
        if (col < values.length) return (int)values[col];
        return 0;
    }

    public int getExpression(String type) {
        switch (type) {
            case "raw": return value(5);
            case "blot": return value(6);
            case "global": return value(7);
            case "local": return value(8);
            case "zblot": return value(9);
            default: return value(1);
        }
    }

    public int getTotalExpression() {
        return value(2);
    }

    public int getVolume() {
        return value(3);
    }

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }

    public TimePointNucleus[] getSuccessors() {
        return successors.toArray(new TimePointNucleus[0]);
    }

    public String getSeriesID() {
        return seriesID;
    }
}
