/*
 * Loads a tab-separated peak file, one BedRecordATAC per line. It lazily indexes the records by
 * each record's single-base position in an IntervalTreeMap. The value at each base is the
 * comma-joined names of the records there, and getIntervalTree builds the map on first use and
 * hands back the tree for one chromosome.
 */
package org.caldanix.atac;

import htsjdk.samtools.util.Interval;
import htsjdk.samtools.util.IntervalTree;
import htsjdk.samtools.util.IntervalTreeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.caldanix.bedformat.BedRecordATAC;

public class Bed9FileATAC {
    
    List<BedRecordATAC> records = new ArrayList<>();    
    IntervalTreeMap<String> map;

    /**
     * Every line, with no header or blank-line handling, is split on tabs and handed to
     * BedRecordATAC, in file order.
     */
    public Bed9FileATAC(File file) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = reader.readLine();
        while (line != null) {
            BedRecordATAC bed9 = new BedRecordATAC(line.split("\t"));
             
            records.add(bed9);
            line = reader.readLine();
        }
        reader.close();
    }
    
    // names of records sharing the same single base position are joined with commas
    public void formIntervalTreeMap() {
        map = new IntervalTreeMap<>();
        for (BedRecordATAC bed : records) {
            int mid = bed.getSingleBasePosition();
            Interval interval = new Interval(bed.getChromosome(), mid, mid);
            String name = map.get(interval);
            if (name == null) {
                name = bed.getName();
            }
            else {
                // Example: records p1 and p2 both at chrI:500 leave the single entry "p1,p2", in
                // record order.
                name = name +"," + bed.getName();
            }
            map.put(interval, name);
        }
    }
    
    /**
     * The map is built only once, so records added to the list after the first call are not
     * reflected in the tree.
     */
    public IntervalTree<String> getIntervalTree(String chromo) {
        if (map == null) {
            formIntervalTreeMap();
        }
        return map.debugGetTree(chromo);
    }
    
    public List<BedRecordATAC> getRecords() {
        return records;
    }
    
    public static void main(String[] args) throws Exception {
        Bed9FileATAC peakFile = new Bed9FileATAC(new File("/nfs/labdata/SingleCellATAC/CellType.bed"));
        IntervalTree tree = peakFile.getIntervalTree("chrI");
    }
}
