/*
 * Reads BAM records in order, two at a time, and keeps only adjacent records that are both flagged
 * paired and properly paired and match as mates on read name, reference and HI attribute. The
 * static passes all pull pairs through nextPair. removeIntronicReads writes out pairs whose
 * aligned bases all fall inside the annotation map. The two exon counters first resolve a gene
 * with findGene, then add to Exon.count. Every CIGAR walk moves a reference position over
 * operators that consume the reference, and tests only those that also consume read bases (M, =
 * and X). The single record iterator only moves forward, so a fresh instance is needed for each
 * pass over a file.
 */
package org.caldanix.alignment;

import htsjdk.samtools.Cigar;
import htsjdk.samtools.CigarElement;
import htsjdk.samtools.CigarOperator;
import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMRecordIterator;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.util.Interval;
import htsjdk.samtools.util.IntervalTree;
import htsjdk.samtools.util.IntervalTreeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.caldanix.gene.model.Annotation;
import org.caldanix.gene.model.Exon;
import org.caldanix.gene.model.exons.NonOverlapping;

public class PairedEndBAM extends BAM {
    
    /**
     * Opened in the constructor and released only by close().
     */
    SamReader samReader;
    /**
     * The one forward cursor over the file; every nextPair call advances it, so pairs already
     * returned cannot be read again.
     */
    SAMRecordIterator iter;
    SAMFileHeader header;
    ArrayList<SAMRecord> records = new ArrayList<>();
    
    /**
     * Opens the file with htsjdk default reader settings and takes the iterator and header once,
     * up front.
     */
    public PairedEndBAM(File bam) {
        super(bam);
        samReader = SamReaderFactory.makeDefault().open(bam);
        iter = samReader.iterator();
        header = samReader.getFileHeader();
    }
    
    public SAMFileHeader getSamHeader() {
        return header;
    }
    
    // reads records two at a time, skipping until both are properly paired mates
    public SAMRecord[] nextPair() {
        SAMRecord[] ret = new SAMRecord[2];
        // A rejected candidate drops its first record only, and the next try pairs its second
        // record with the record after it.
        do {
            // At the end of input the iterator throws rather than returning null, so the catch is
            // what ends the stream of pairs with null.
            try {
                ret[0] = ret[1] == null ? iter.next() : ret[1];
                ret[1] = iter.next();
            }
            catch(Exception exc) {
                return null;
            }
            if (ret[0] == null || ret[1] == null) {
                return null;
            }         
        } while(!ret[0].getReadPairedFlag() || !ret[1].getReadPairedFlag() ||!ret[0].getProperPairFlag() || !ret[1].getProperPairFlag() || !areMates(ret[0], ret[1]));
        
        return ret;
    }
    
    /**
     * Mates must agree on all three of read name, reference name and HI attribute (both may lack
     * HI).
     */
    private boolean areMates(SAMRecord rec1, SAMRecord rec2) {
        if (rec1.getReadName().equals(rec2.getReadName())) { // same read name
            if (rec1.getReferenceName().equals(rec2.getReferenceName())) { // same reference sequence
                Object rec1HI = rec1.getAttribute("HI");
                Object rec2HI = rec2.getAttribute("HI");
                if (java.util.Objects.equals(rec1HI, rec2HI)) { // all three -> mates
                    return true;
                }
            }
        }
        return false;
    }
    
    
    /**
     * Copies to outFile each pair in which every base of both mates under an M, = or X operator
     * lies inside some annotation in map. Example: a read at 100 with CIGAR 10M5N10M has positions
     * 100 to 109 tested, then refPos skips the N to 115, then 115 to 124 are tested. Soft clips
     * and insertions consume no reference, so they neither move refPos nor get tested.
     */
    public static void removeIntronicReads(File file, IntervalTreeMap map, String outFile) {
        PairedEndBAM inputBAM = new PairedEndBAM(file);
        SAMRecord[] reads = inputBAM.nextPair();
        SAMFileWriterFactory factory = new SAMFileWriterFactory(); 
        // The true argument marks records as already in header order, so the writer emits them in
        // the order they are added and does not sort them.
        SAMFileWriter exonicWriter = factory.makeBAMWriter(inputBAM.getSamHeader(), true, new File(outFile));
        boolean[] exonic = new boolean[2];
        while (reads != null) {
            exonic[0] = true;
            exonic[1] = true;
            for (int r=0; r<reads.length; r++) {
                SAMRecord read = reads[r];
                int refPos = read.getAlignmentStart() ;
                Interval readInterval = new Interval(read.getReferenceName(), read.getAlignmentStart(), read.getAlignmentEnd());
                // Fetched once for the whole aligned span, so the per-base checks below only scan
                // annotations that touch the read; values may be a single Annotation or a List of
                // them.
                Collection overlapping = map.getOverlapping(readInterval);
                
                // test each base of the read
                Cigar cig = read.getCigar();
                for (CigarElement ce : cig.getCigarElements()) {
                    boolean elementExonic = true;
                    int len = ce.getLength();
                    CigarOperator op = ce.getOperator();
                    if (op.consumesReferenceBases()) {
                        if (op.consumesReadBases()) { // test these bases to see if they are exonic
                            for (int i=0; i<len; i++) {
                                boolean positionExonic = false;
                                for (Object obj : overlapping) {
                                    if (!(obj instanceof Annotation)) {
                                        List<Annotation> annotList = (List<Annotation>) obj;
                                        for (Annotation annot1 : annotList) {
                                            if (annot1.contains(read.getReferenceName(), refPos+i)) {
                                                positionExonic = true;
                                                break;
                                            }
                                        }
                                    }
                                    else {
                                        Annotation annot = (Annotation)obj;
                                        if (annot.contains(read.getReferenceName(), refPos+i)) {
                                            positionExonic = true;
                                            break;
                                        }
                                    }
                                }
                                // One uncovered base makes the whole element non-exonic, and the
                                // break at the element level then stops the CIGAR walk for this
                                // read.
                                if (!positionExonic) {
                                    elementExonic = false;
                                    break;
                                }            
                            }
                        }
                        refPos += len;
                    }
                    if (!elementExonic) {
                          exonic[r] = false;
                          break;
                    }
                }
                
            }
            // A pair is written only when both mates pass, so a pair with one intronic mate drops
            // both records.
            if (exonic[0] && exonic[1]) {
                exonicWriter.addAlignment(reads[0]);
                exonicWriter.addAlignment(reads[1]);
            }
            reads = inputBAM.nextPair();
        }
        
        exonicWriter.close();
    }
    
    @Override
    public void close() throws Exception {
        // Frees the reader opened in the constructor; nextPair cannot be used afterwards.
        samReader.close();
    }
    
    // add base counts to the exons hit by each pair; returns the number of pairs that hit an exon
    public static int nonOverlappingExonCounts(File file, NonOverlapping gff) throws Exception {
        // The exon map is used only to name the pair's gene through findGene; the counting itself
        // uses a per-gene tree built below.
        IntervalTreeMap map = gff.asTree("exon");
        PairedEndBAM bam = new PairedEndBAM(file);
        SAMRecord[] pair = bam.nextPair(); 
        IntervalTree tree;
        int n = 0;
        while (pair != null) {
            boolean summed = false;
            Annotation gene = findGene(pair, map);
            if (gene == null) {}
            else {
                // The tree is rebuilt for each pair from the gene's own exons, so bases are only
                // credited to exons of the gene findGene chose.
                List<Annotation> exons = gff.getExons(gene.getGeneID());
                tree = new IntervalTree();
                for (Annotation exon : exons) {
                    tree.put(exon.getStart(), exon.getEnd(), exon);
                }
                for (int r=0; r<pair.length; r++) {
                    SAMRecord read = pair[r];
                    int refPos = read.getAlignmentStart();
                    // test each base of the read
                    Cigar cig = pair[r].getCigar();
                    for (CigarElement ce : cig.getCigarElements()) {
                        int len = ce.getLength();
                        CigarOperator op = ce.getOperator();
                        if (op.consumesReferenceBases()) {
                            if (op.consumesReadBases()) { // test these bases to see if they are exonic
                                for (int i=0; i<len; i++) {
                                    int pos = refPos + i;
                                    // A one-base query; minOverlapper returns at most one node,
                                    // the overlapping exon with the lowest start, so each aligned
                                    // base adds to at most one exon.
                                    IntervalTree.Node node = tree.minOverlapper(pos, pos);
                                    if (node != null) {
                                        Exon exon = (Exon)node.getValue();
                                        // Counts bases, not pairs: two 50M mates lying wholly
                                        // inside one exon add 100 to it.
                                        exon.count++;
                                        summed = true;
                                    }
                                }
                            }
                            refPos += len;
                        }
                    }
                }
            }
            pair = bam.nextPair();
            // n counts pairs that put at least one base in an exon; pairs with no resolved gene or
            // no exonic base are skipped.
            if (summed) {
                n++;
            }
        }
        bam.close();
        return n;
    }
    
    /**
     * Same walk as nonOverlappingExonCounts, but each exon touched by either mate gains exactly 1
     * per pair, however many bases hit it. Example: both mates inside exon E add 1 to E, not the
     * number of bases. The return value again counts pairs that touched any exon.
     */
    public static int nonOverlappingExonReadCounts(File file, NonOverlapping gff) throws Exception {
        IntervalTreeMap map = gff.asTree("exon");
        PairedEndBAM bam = new PairedEndBAM(file);
        SAMRecord[] pair = bam.nextPair(); 
        IntervalTree tree;
        int n = 0;
        while (pair != null) {
            boolean summed = false;
            Annotation gene = findGene(pair, map);
            if (gene != null) {
                List<Annotation> exons = gff.getExons(gene.getGeneID());
                tree = new IntervalTree();
                for (Annotation exon : exons) {
                    tree.put(exon.getStart(), exon.getEnd(), exon);
                }
                // The set merges hits from both mates, so an exon reached by both is counted once;
                // Exon must be Comparable for TreeSet, and exons that compare equal collapse into
                // one.
                TreeSet<Exon> exonSet = new TreeSet<>();
                for (int r=0; r<pair.length; r++) {
                    SAMRecord read = pair[r];
                    int refPos = read.getAlignmentStart();
                    // test each base of the read
                    Cigar cig = pair[r].getCigar();
                    for (CigarElement ce : cig.getCigarElements()) {
                        int len = ce.getLength();
                        CigarOperator op = ce.getOperator();
                        if (op.consumesReferenceBases()) {
                            if (op.consumesReadBases()) { // test these bases to see if they are exonic
                                for (int i=0; i<len; i++) {
                                    int pos = refPos + i;
                                    IntervalTree.Node node = tree.minOverlapper(pos, pos);
                                    if (node != null) {
                                        Exon exon = (Exon)node.getValue();
                                        exonSet.add(exon);
                                        summed = true;
                                    }
                                }
                            }
                            refPos += len;
                        }
                    }
                }
                for (Exon exon : exonSet) {
                    exon.count++;
                }
            }
            pair = bam.nextPair();
            if (summed) {
                n++;
            }
        }
        bam.close();
        return n;
    }
    
    /**
     * Tries the mates in order. For a read, each M, = or X block is checked as a closed interval,
     * and a block counts only when exactly one map entry overlaps it and that entry is a single
     * Annotation. If a read yields any such blocks, the result is decided by that read alone: the
     * first block's annotation when all share a gene ID, otherwise null, without trying the other
     * mate. Only a read with no qualifying block passes control to the next mate. Example: read 1
     * with blocks unique to genes A and B gives null, while read 1 with no unique hit and read 2
     * hitting A gives A.
     */
    static Annotation findGene(SAMRecord[] pair, IntervalTreeMap map) {
        for (int r=0; r<pair.length; r++) {
            SAMRecord read = pair[r];
            String chromo = read.getReferenceName();
            int refPos = read.getAlignmentStart();
            Cigar cig = read.getCigar();
            ArrayList<Annotation> unique = new ArrayList<>();  
            for (CigarElement ce : cig.getCigarElements()) {
                int len = ce.getLength();
                CigarOperator op = ce.getOperator();
                if (op.consumesReferenceBases()) {
                    if (op.consumesReadBases()) {// test these bases to see if they are genic
                        // Interval ends are inclusive, so a 30-base block starting at 200 spans
                        // 200 to 229.
                        Interval interval = new Interval(chromo, refPos, refPos+len-1);
                        Collection overlapping = map.getOverlapping(interval);
                        if (overlapping.size() == 1) {
                            Object obj = overlapping.iterator().next();
                            if (obj instanceof Annotation) {
                                unique.add( (Annotation)obj);
                            }
                        }                  
                    }
                    refPos += len;
                }
            }
            if (unique.size() > 0) {
                String gene = unique.get(0).getGeneID();
                for (int i=1; i<unique.size(); i++) {
                    if (!unique.get(i).getGeneID().equals(gene)) {
                        return null; // all reads must be from the same gene
                    }
                }        
                return unique.get(0);
            }
        }  
        return null;
    }
}
