/*
 * Counts single-base positions from peak files or an ATAC bed file in an htsjdk IntervalTreeMap,
 * keyed by a one-base interval per position. The constructor picks the source by its runtime type;
 * any other object leaves the map empty. Peak files contribute each peak's location, and ATAC
 * records contribute the midpoint of start and end. getContained expands the stored counts back
 * into one list entry per record inside a range.
 */
package org.caldanix.bedformat;

import htsjdk.samtools.util.Interval;
import htsjdk.samtools.util.IntervalTree;
import htsjdk.samtools.util.IntervalTreeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.caldanix.atac.Bed9FileATAC;
import org.caldanix.chipseq.Peak;
import org.caldanix.chipseq.PeakFile;

public class SingleBasePositionTree {

    /**
     * Maps each one-base interval to the number of records found at that position.
     */
    IntervalTreeMap<Integer> map = new IntervalTreeMap();
    
    public SingleBasePositionTree(Object obj) {
        if (obj instanceof PeakFile) {
            addPeakFile((PeakFile)obj);
        }
        else if (obj instanceof PeakFile[]) {
            PeakFile[] files = (PeakFile[])obj;
            for (PeakFile file : files) {
                addPeakFile(file);
            }
        }
        else if (obj instanceof Bed9FileATAC) {
            Bed9FileATAC file = (Bed9FileATAC)obj;
            for (BedRecordATAC rec : file.getRecords()) {
                int pos = rec.getSingleBasePosition();
                Interval interval = new Interval(rec.getChromosome(),pos,pos);
                increment(interval);
            }
        }
    }

    private void addPeakFile(PeakFile file) {
        for (String chromo : file.getChromosomes()) {
            for (Peak peak : file.getChromosomePeaks(chromo)) {
                int loc = peak.getBedRecord().getPeakLocation();
                Interval inter = new Interval(chromo,loc,loc);
                increment(inter);
            }
        }
    }

    /**
     * Repeated positions raise the stored count; three peaks at chrI:500 leave a value of 3.
     */
    private void increment(Interval inter) {
        Integer count = map.get(inter);
        if (count == null) {
            map.put(inter, 1);
        }
        else {
            map.put(inter, count + 1);
        }
    }

    /**
     * A position with count 3 inside the range adds 500 three times; a chromosome with no tree
     * gives an empty list, and positions come in the order the tree's overlap iterator yields
     * them.
     */
    public List<Integer> getContained(String chromo, int start, int end) {
        ArrayList<Integer> ret = new ArrayList<>();
        IntervalTree<Integer> tree = map.debugGetTree(chromo);
        if (tree != null) {
            Iterator<IntervalTree.Node<Integer>> iter = tree.overlappers(start, end);
            while (iter.hasNext()) {
                IntervalTree.Node<Integer> node = iter.next();
                for (int i=0; i<node.getValue(); i++) {
                    ret.add(node.getStart());
                }
            }
        }
        return ret;
    }
    
    public static void main(String[] argv) throws Exception {
        Bed9FileATAC peakFile = new Bed9FileATAC(new File("/nfs/labshare/SingleCellATAC/CellType.bed"));
        SingleBasePositionTree sbp = new SingleBasePositionTree(peakFile);
        sbp.getContained("chrI", 3000, 10000);
    }
}
