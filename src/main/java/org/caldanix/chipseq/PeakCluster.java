package org.caldanix.chipseq;

import htsjdk.samtools.util.Interval;
import htsjdk.samtools.util.IntervalTree;
import htsjdk.samtools.util.IntervalTreeMap;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.caldanix.gene.model.Annotation;
import org.caldanix.tfs.AllTFs;

/**
 * A class to hold all the pertinent details of a cluster of overlapping peaks
 * 
 *
 */
public class PeakCluster {

    ArrayList<Peak> peaks = new ArrayList<Peak>();
    String chromo;
    int minPos;
    int maxPos;
    int meanPos;
    Map<String,TF_Data> tfDataMap = new TreeMap<String,TF_Data>();

    String intraGene;
    String upGene;
    String upStrand;
    int upDist;
    String downGene;
    String downStrand;
    int downDist;

    String targetGene;
    String targetTranscript;

    class TF_Data {
        double rank;
        int count;

        public TF_Data(int count, double rank) {
            this.count = count;
            this.rank = rank;
        }
    }

    public PeakCluster(String chromo) {
        this.chromo = chromo;
    }

    /**
     * construct a PeakCluster from a report line
     * 
     * @param heads
     * @param tokens
     */
    public PeakCluster(String[] heads, String[] tokens) {
        this(heads,tokens,null);
    }

    public PeakCluster(String[] heads, String[] tokens, AllTFs all) {
        TreeMap<String,Integer> map = new TreeMap<String,Integer>();
        for (int i=0; i<heads.length; i++) {
            if (heads[i].contains("_")) {
                // Headers such as "ZNF_16" from reportHeader are keyed by the part before the
                // first "_", so TF columns are found by TF name and "TF_Names" becomes the key
                // "TF". A later header with the same prefix replaces the earlier index.
                map.put(heads[i].split("_")[0], i);
            }
            else {
                map.put(heads[i], i);
            }
        }
        chromo = tokens[map.get("Chromo")];
        minPos = Integer.valueOf(tokens[map.get("MinPos")]);
        maxPos = Integer.valueOf(tokens[map.get("MaxPos")]);
        meanPos = Integer.valueOf(tokens[map.get("MeanPos")]);
        intraGene = tokens[map.get("IntraGene")];
        upGene = tokens[map.get("UpGene")];
        upStrand = tokens[map.get("UpStrand")];
        upDist = Integer.valueOf(tokens[map.get("UpDist")]);
        downGene = tokens[map.get("DownGene")];
        downStrand = tokens[map.get("DownStrand")];
        downDist = Integer.valueOf(tokens[map.get("DownDist")]);
        targetGene = tokens[map.get("Target")];

        // "TF" is the TF_Names column: the comma-separated list of TFs that report() found in the
        // cluster.
        String[] tfNames = tokens[map.get("TF")].split(",");
        for (String tf : tfNames) {
            if (all == null || all.containsGeneName(tf)) {
                // Each TF cell is "count:rank" as written by report(), or a bare count, which gets
                // rank 0.0.
                String dataStr = tokens[map.get(tf)];
                if (dataStr.contains(":")) {
                    String[] toks = dataStr.split(":");
                    tfDataMap.put(tf, new TF_Data(Integer.valueOf(toks[0]), Double.valueOf(toks[1])));
                }
                else {
                    tfDataMap.put(tf, new TF_Data(Integer.valueOf(dataStr),0.0));
                }
            }
        }

        tfCount = Integer.valueOf(tokens[map.get("TFs")]);
        peakCount = Integer.valueOf(tokens[map.get("Peaks")]);
    }

    int tfCount;
    int peakCount;

    /**
     * @return start of the cluster
     */
    public int getStart() {
        return minPos;
    }

    /**
     * @return end of teh cluster
     */
    public int getEnd() {
        return maxPos;
    }

    /**
     * @return number of unique TFs in the cluster
     */
    public int getTFCount() {
        // Counts only TFs kept in tfDataMap, so it can be lower than the TFs column when an AllTFs
        // filter dropped names.
        return tfDataMap.size();
    }

    /**
     * @return Number of peaks in the cluster
     */
    public int getPeakCount() {
        return peakCount;
    }

    /**
     * @return chromosome of the cluster
     */
    public String getChromosome() {
        return chromo;
    }

    /**
     * @return unique ID of the cluster
     */
    public String getID() {
        return String.format("%s_%s_%d", getTarget(), chromo, meanPos);
    }

    /**
     * @return target of the cluster
     */
    public String getTarget() {
        return targetGene;
    }

    /**
     * @return mean position of peaks in the cluster
     */
    public int getMeanPosition() {
        return meanPos;
    }

    /**
     * @return gene upstream of the cluster
     */
    public String getUpGene() {
        return upGene;
    }

    /**
     * @return gene downstream of the cluster
     */
    public String getDownGene() {
        return downGene;
    }

    /**
     * @return gene that contains the cluster
     */
    public String getIntraGene() {
        return intraGene;
    }

    /**
     * @return orientation (5P or 3P) the cluster is with respect to upstream gene
     */
    public String upOrientation() {
        if (upIs5_Prime()) {
            return "5P";
        }
        else {
            return "3P";
        }

    }

    /**
     * @return orientation (5P or 3P) the cluster is with respect to downstream gene
     */
    public String downOrientation() {
        if (downIs5_Prime()) {
            return "5P";
        }
        else {
            return "3P";
        }
    }

    /**
     * @return true if the cluster is in the 5' orientation with respect to the upstream gene
     */
    public boolean upIs5_Prime() {
        // The up gene lies at higher coordinates, so on "+" the cluster sits at its 5' side.
        return upStrand.equals("+");
    }

    /**
     * @return true if the cluster is in the 5' orientation with respect to the downstream gene
     */
    public boolean downIs5_Prime() {
        return downStrand.equals("-");
    }

    /**
     * @return set of unique TFs associated with the cluster
     */
    public Set<String> getTFs() {
        return tfDataMap.keySet();
    }

    /**
     * @param tf
     * @return number of peaks from tf in the cluster
     */
    public Short getCount(String tf) {
        // tf must be in the cluster (see containsTF); the count is narrowed to a short.
        return (short)tfDataMap.get(tf).count;
    }

    /**
     * @param tf
     * @return true if the cluster contains peaks from this tf
     */
    public boolean containsTF(String tf) {
        return tfDataMap.keySet().contains(tf);
    }

    /**
     * write a bed format record of the cluster
     * 
     * @param stream
     */
    public void reportAsBedFormat(PrintStream stream) {
        if (targetGene != null) {
            // BED9 line: score 0, strand ".", thick span equal to the cluster span, and itemRgb
            // last. A null target is named "Peaks_" plus the peak count.
            stream.printf("%s\t%d\t%d\t%s\t0\t.\t%d\t%d\t%s\n",chromo,minPos,maxPos,targetGene,minPos,maxPos,rgb());
        }
        else {
            stream.printf("%s\t%d\t%d\t%s\t0\t.\t%d\t%d\t%s\n",chromo,minPos,maxPos,String.format("Peaks_%d", getPeakCount()),minPos,maxPos,rgb());
        }
    }

    // sington peaks are red (255,0,0)
    // multi-peaks is green (0,255,0)
    // cluster is blue (0,0,255)
    public String rgb() {
        // A single peak gives red, 2 to 50 peaks give green and more than 50 give blue. Clusters
        // built from a report line have an empty peaks list and so come out green.
        if (peaks.size() == 1) {
            return "255,0,0";
        }

        if (peaks.size() <= 50) {
            return "0,255,0";
        }

        return "0,0,255";
    }

    /**
     * write a line of a cluster report
     * 
     * @param stream
     * @param allTFs
     * @param sep
     */
    public void report(PrintStream stream, Set<String> allTFs,  String sep) {
        stream.printf("%s%s%d%s%d%s%d%s%d%s%d%s%s%s%s%s%s%s%s%s%s%s%d%s%s%s%s%s%d",chromo,sep,minPos,sep,meanPos,sep,maxPos,sep,peaks.size(),sep,tfDataMap.size(),sep,targetGene,sep,targetTranscript,sep,intraGene,sep,downGene,sep,downStrand,sep,downDist,sep,upGene,sep,upStrand,sep,upDist);
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        // Columns follow the iteration order of allTFs, so the same set must be passed to
        // reportHeader. TFs missing from the cluster print "0:0.0000" and are left out of the
        // trailing name list.
        for (String tf : allTFs) {
            TF_Data data = tfDataMap.get(tf);
            if (data == null) {
                data = new TF_Data(0,0.0);
            }
            else {
                if (!first) {
                    builder.append(",");
                }
                builder.append(tf);
                first = false;
            }

            stream.printf("%s%d:%.4f",sep, data.count,data.rank);

        }

        stream.printf("%s%s\n",sep,builder.toString());

    }

    /**
     * write the header line of a cluster report
     * 
     * @param stream
     * @param allTFs
     * @param sep
     */
    public static void reportHeader(PrintStream stream, Set<String> allTFs, String sep) {
        stream.printf("Chromo%sMinPos%sMeanPos%sMaxPos%sPeaks%sTFs%sTarget%sTranscript%sIntraGene%sDownGene%sDownStrand%sDownDist%sUpGene%sUpStrand%sUpDist",sep,sep,sep,sep,sep,sep,sep,sep,sep,sep,sep,sep,sep,sep);

        // Numbering starts at 16 because 15 fixed columns (Chromo through UpDist) come first. The
        // first TF column is therefore column 16.
        int i = 16;
        for (String tf : allTFs) {
            stream.printf("%s%s_%d",sep,tf,i);
            i++;
        }
        stream.printf("%sTF_Names\n",sep);
    }

    /**
     * add a peak to the cluster
     * @param peak
     */
    public void addPeak(Peak peak) {
        peaks.add(peak);
        // Keeps peakCount in step with the peaks list for clusters built peak by peak.
        peakCount++;
    }

    /**
     * Save name of the target transcript
     * @param t 
     */
    public void setTranscript(String t) {
        targetTranscript = t;
    }

    /**
     * complete the cluster calculations
     */
    public void finishCluster() {
        minPos = Integer.MAX_VALUE;
        maxPos = Integer.MIN_VALUE;
        long s = 0;
        for (Peak peak : peaks) {
            double rank = peak.getRank();
            // Per TF, count is the number of its peaks and rank is the highest rank among them.
            // tfDataMap is not cleared first, so each call adds the counts again.
            TF_Data data = tfDataMap.get(peak.tf);
            if (data == null) {
                tfDataMap.put(peak.tf, new TF_Data(1,rank));
            }
            else {
                data.count++;
                if (rank > data.rank) {
                    data.rank = rank;
                }

            }
            // The apexes are summed as a long so that many large positions cannot overflow an int.
            // The mean is truncated, e.g. apexes 100 and 101 give 100.
            s += (long)peak.apex;
            if (peak.bedRecord.getEnd() > maxPos) {
                maxPos = peak.bedRecord.getEnd();
            }
            if (peak.bedRecord.getStart() < minPos) {
                minPos = peak.bedRecord.getStart();
            }
        }

        // With no peaks this is 0/0.0, which is NaN, and the cast turns it into 0. minPos and
        // maxPos then stay at their sentinels.
        meanPos = (int)(s/(double)peaks.size());
        // This ID has no target prefix, unlike getID().
        String clusterID = String.format("%s_%d", chromo, meanPos);
        for (Peak peak : peaks) {
            peak.getBedRecord().setCluster(clusterID);
            peak.getBedRecord().setClusterSize(tfDataMap.size());
        }
    }

    /**
     * determine the position of the cluster with respect to the arrays of genes and TSSs
     * 
     * @param geneTreeMap
     * @param geneTree
     * @param tssMap
     */
    public void locateInGenome(IntervalTreeMap geneTreeMap, IntervalTree geneTree, TreeMap<String, TreeMap<Integer, Annotation>> tssMap) {

        // Clusters built with addPeak have an empty tfDataMap until finishCluster runs, and
        // meanPos is needed below. Clusters read from a report line have no peaks and keep theirs.
        if (tfDataMap.isEmpty() && !peaks.isEmpty()) {
            finishCluster();
        }

        // look for intraGene
        Interval peakInterval = new Interval(chromo,meanPos,meanPos);
        Collection overlappingGene = geneTreeMap.getOverlapping(peakInterval);
        if (!overlappingGene.isEmpty()) {
            // When several genes overlap, only the first one returned is used.
            Annotation geneAnnot = (Annotation)overlappingGene.iterator().next();
            intraGene = geneAnnot.getGeneName();
        }

        // This is the first gene ordered at or after meanPos+1, so upDist is at least 1.
        IntervalTree.Node upnode = geneTree.min(meanPos+1,meanPos+1);
        if (upnode != null) {
            Annotation upAnnot = (Annotation)upnode.getValue();
            upGene = upAnnot.getGeneName();
            upStrand = upAnnot.getStrand();
            upDist = upAnnot.getStart() - meanPos;
        }
        // Walks genes in descending order from meanPos and takes the first one that ends before
        // meanPos. Genes covering meanPos are skipped.
        Iterator iter = geneTree.reverseIterator(meanPos,meanPos);
        while (iter.hasNext()) {
            IntervalTree.Node downnode = (IntervalTree.Node)iter.next();
            Annotation downAnnot = (Annotation)downnode.getValue();
            if (downAnnot.getEnd() < meanPos) {
                downGene = downAnnot.getGeneName();
                downStrand = downAnnot.getStrand();
                downDist =  meanPos - downAnnot.getEnd();
                break;
            }
        }

        possibleTarget(tssMap);
    }

    /**
     * determine possible target of the cluster from nearby TSSs or flanking genes
     * 
     * @param tssMap
     * @return
     */
    public String possibleTarget(TreeMap<String, TreeMap<Integer, Annotation>> tssMap) {
        // A null or empty TSS map falls back to the flanking-gene rules.
        if ((tssMap == null) || tssMap.isEmpty()) {
            this.targetGene = pickPossibleTarget();
        }
        else {
            this.targetGene = pickPossibleTargetWithTSS(tssMap);
        }

        // Every peak's record gets the target, including null when none was picked.
        for (Peak peak : peaks) {
            peak.getBedRecord().setTarget(this.targetGene);
        }
        
        return targetGene;
    }

    /**
     * Removes the returned value so a second call yields the next nearest. Ties keep the earliest
     * list entry. An empty list returns null.
     */
    private Integer nearest(int pos, ArrayList<Integer> list) {
        int min = Integer.MAX_VALUE;
        int index = -1;
        for (int i=0; i<list.size(); i++) {
            int d = Math.abs(list.get(i)-pos);
            if (min > d) {
                min = d;
                index = i;
            }
        }
        if (index == -1) {
            return null;
        }
        Integer ret = list.get(index);
        list.remove(index);
        return ret;
    }
    
    
    private String pickPossibleTargetWithTSS(TreeMap<String, TreeMap<Integer, Annotation>> tssMap) {
        String ret = null;
        TreeMap<Integer, Annotation> chromoMap = tssMap.get(chromo);
        ArrayList<Integer> tssList = new ArrayList<>();
        if (chromoMap == null ) {
            return ret;
        }
        // ceilingKey includes meanPos while lowerKey excludes it, so a TSS at meanPos is listed
        // once. At most four candidates are collected: two at or above and two below.
        Integer ceiling = chromoMap.ceilingKey(meanPos);
        if (ceiling != null) {
            tssList.add(ceiling);
            // check for an upstream TSS
            Integer nextCeiling = chromoMap.higherKey(ceiling);
            if (nextCeiling != null) {
                tssList.add(nextCeiling);
            }
        }
        Integer floor = chromoMap.lowerKey(meanPos);
        if (floor != null) {
            tssList.add(floor);
            // check for a downstream TSS
            Integer nextFloor = chromoMap.lowerKey(floor);
            if (nextFloor != null) {
                tssList.add(nextFloor);
            }
        }
        
        // The chromosome needs at least one TSS; otherwise nearest is null and the subtraction
        // fails.
        Integer nearest = nearest(meanPos, tssList);
        int d1 = Math.abs(nearest-meanPos);
        // With only one candidate d2 stays 0, so far is false and no target is picked.
        int d2 = 0;
        Integer next = nearest(meanPos, tssList);
        if (next != null) {
            d2 = Math.abs(next - meanPos);
        }
        double r = d2/(double)d1;
        // nearest TSS must be within 2000 bases and clearly closer than the next one
        boolean close = d1 < 2000;
        // Example: d1=500 and d2=800 passes because 800 > 750, while d2=700 yields null.
        boolean far = d2 > 1.5*d1;
        if (close & far) {
            // Returns a gene ID, whereas pickPossibleTarget returns gene names.
            ret = chromoMap.get(nearest).getGeneID();
        }
        
        return ret;
    }
    
    private String pickPossibleTarget() {
        // The gene containing the cluster wins. Otherwise, if only one flank exists it is used.
        // With matching strands the gene whose 5' end faces the cluster is chosen. With opposite
        // strands the nearer gene wins, and ties go to upGene. Strands other than "+" or "-" give
        // null.
        if (intraGene != null) {
            return intraGene;
        }
        
        if (downGene == null) {
            return upGene;
        }
        else
            if (upGene == null) {
                return downGene;
            }
            else
                if (downStrand.equals("+") && upStrand.equals("+")) {
                    return upGene;
                }
                else
                    if (downStrand.equals("-") && upStrand.equals("-")) {
                        return downGene;
                    }
                    else
                        if (downStrand.equals("-") && upStrand.equals("+")) {
                            if (downDist < upDist) {
                                return downGene;
                            }
                            else {
                                return upGene;
                            }
                        }
                        else
                            if (downStrand.equals("+") && upStrand.equals("-")) {
                                if (downDist < upDist) {
                                    return downGene;
                                }
                                else {
                                    return upGene;
                                }
                            }
        return null;
    }
}
