/*
 * Parses a tab-separated operon table and, for each operon, writes one output row per gene pair
 * with ATAC peak counts near the pair and a flag for other genes overlapping it. The constructor
 * reads the header into a column-name index, corrects known gene names, and groups rows by operon
 * ID and pair number. peakAnnotate walks those groups in sorted order, resolves genes through
 * ModelFromGFF, counts peak labels from the BED interval trees, and prints each row's original
 * columns followed by three result columns. The constructor must run before peakAnnotate, since
 * all lookups rely on the maps it fills.
 */
package org.caldanix.operon;

import htsjdk.samtools.util.IntervalTree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.caldanix.atac.Bed9FileATAC;
import org.caldanix.gene.model.Annotation;
import org.caldanix.gene.model.GeneIntervals;
import org.caldanix.gene.model.ModelFromGFF;

public class OperonFile
{
    /**
     * headMap maps a header name to its original column index and headList keeps header order;
     * idMap groups rows as operon ID to pair number to row tokens.
     */
    TreeMap<String,Integer> headMap = new TreeMap<>();
    ArrayList<String> headList = new ArrayList<>();
    TreeMap<String,TreeMap<String,String[]>> indexes = new TreeMap<>();
    TreeMap<String,TreeMap<Integer,String[]>> idMap = new TreeMap<>();
    File file;

    // some of the gene names in the operons files are incorrect, we map them here
    static TreeMap<String,String> GeneMap = new TreeMap<>();
    public OperonFile(File file, List<String> toIndex) throws Exception
    {
        // GeneMap is static and refilled on every construction; repeated puts of the same keys
        // leave it unchanged.
        GeneMap.put("tag-345", "wdr-12");
        GeneMap.put("tag-146", "let-391");
        GeneMap.put("tag-173", "bckd-1B");
        GeneMap.put("iftb-1", "eif-2beta");
        GeneMap.put("6-Mar", "marc-6");
        GeneMap.put("tofu-3", "ulp-5");
        GeneMap.put("tag-184", "utp-20");
        GeneMap.put("ppp-1", "eif-2Bgamma");
        GeneMap.put("pme-2", "parp-2");
        GeneMap.put("1-Jun", "jun-1");
        GeneMap.put("rpl-41", "rpl-36.A");
        GeneMap.put("tag-170", "txdc-9");
        GeneMap.put("tag-256", "lnkn-1");
        GeneMap.put("vesa-1", "vps-50");
        GeneMap.put("lst-3", "ccar-1");
        GeneMap.put("dct-3", "pals-39");
        GeneMap.put("klp-8", "gcc-1");
        GeneMap.put("tag-299", "emre-1");
        GeneMap.put("yars-1", "yars-2");
        this.file = file;
        for (String name : toIndex)
        {
            indexes.put(name, new TreeMap<>());
        }
        BufferedReader reader = new BufferedReader(new FileReader(file));

        // skip the three lines before the header
        reader.readLine();
        reader.readLine();
        reader.readLine();
        // Keys for header cells keep their original positions even when empty cells are skipped,
        // so tokens from data rows still line up with headMap.
        String[] head = reader.readLine().split("\t");
        for (int i = 0; i < head.length; i++)
        {
            if (!head[i].equals(""))
            {
                // Normalizing "Gen2" lets remap and peakAnnotate find the column as "Gene2";
                // without it headMap.get("Gene2") returns null and unboxing throws.
                if (head[i].equals("Gen2")) head[i] = "Gene2";
                headMap.put(head[i], i);
                headList.add(head[i]);
            }

        }

        for (String line = reader.readLine(); line!= null; line = reader.readLine())
        {
            String[] tokens = line.split("\t");
            // Names are corrected before indexing and grouping, so every later lookup sees the
            // corrected gene names.
            remap("Gene1", tokens);
            remap("Gene2", tokens);
            for (String name : toIndex)
            {
                // Each index maps a cell value to its row; when two rows share a value, the later
                // row replaces the earlier one.
                indexes.get(name).put(tokens[headMap.get(name)], tokens);
            }
            TreeMap<Integer,String[]> pairMap = idMap.get(tokens[0]);
            if (pairMap == null)
            {
                pairMap = new TreeMap<>();
                idMap.put(tokens[0], pairMap);
            }
            // Column 1 must parse as an integer; the TreeMap orders pairs numerically, so firstKey
            // in peakAnnotate is the lowest pair number, and a repeated number keeps only the last
            // row.
            pairMap.put(Integer.valueOf(tokens[1]), tokens);
        }
        reader.close();
    }
    private void remap(String head, String[] tokens)
    {
        // Throws on unboxing if the header lacks the named column.
        int i = headMap.get(head);
        String alter = GeneMap.get(tokens[i]);
        if (alter != null)
        {
            tokens[i] = alter;
        }
    }

    public void peakAnnotate(double thresh, ModelFromGFF gff, Bed9FileATAC bedFile, PrintStream stream)
    {
        TreeMap<String,GeneIntervals> geneIntervals = new TreeMap<>();
        reportHeads(stream);
        for (String id : idMap.keySet())
        {
            if (id.contains("CEOP4384"))
            {
            }
            TreeMap<Integer,String[]> pairMap = idMap.get(id);
            // The first gene is Gene1 of the lowest-numbered pair, and its peak counts are
            // repeated on every pair row of this operon.
            String[] firstTokens = pairMap.get(pairMap.firstKey());
            String[] firstGene = gff.geneNameTriplet(firstTokens[headMap.get("Gene1")]);
            Annotation firstAnnot = gff.getGeneAnnotation(firstGene[2]);
            TreeMap<String,Integer> firstMap = new TreeMap<>();
            String strand = firstAnnot.getStrand();
            int firstStart;
            int firstEnd;
            // The window is widened by 2000 bases on the side before the gene's start in its
            // direction of transcription: below the start on "+", above the end on "-".
            if (strand.equals("+"))
            {
                firstStart = firstAnnot.getStart()-2000;
                firstEnd = firstAnnot.getEnd();
            }
            else
            {
                firstStart = firstAnnot.getStart();
                firstEnd = firstAnnot.getEnd()+2000;
            }
            Iterator<IntervalTree.Node<String>> iter = bedFile.getIntervalTree(firstAnnot.getChromosome()).overlappers(firstStart, firstEnd);
            while (iter.hasNext())
            {
                IntervalTree.Node<String> node = iter.next();
                // Each peak's value may carry several comma-separated labels, and each label is
                // counted once per overlapping peak.
                String[] names = node.getValue().split(",");
                for (String name: names)
                {
                    Integer count = firstMap.get(name);
                    if (count == null) count = 0;
                    count++;
                    firstMap.put(name, count);
                }
            }


            for (Integer pair: pairMap.keySet())
            {
                TreeMap<String, Integer> countMap = new TreeMap<>();
                String[] tokens = pairMap.get(pair);
                reportBase(tokens, stream);
                String[] gene1 = gff.geneNameTriplet(tokens[headMap.get("Gene1")]);
                String[] gene2 = gff.geneNameTriplet(tokens[headMap.get("Gene2")]);
                Annotation annot1 = gff.getGeneAnnotation(gene1[2]);
                Annotation annot2 = gff.getGeneAnnotation(gene2[2]);

                int start;
                int end;
                // The interior region runs between the two genes along the strand of Gene1: from
                // the end of gene1 to the end of gene2 on "+", or from the start of gene2 to the
                // start of gene1 otherwise.
                if (annot1.getStrand().equals("+"))
                {
                    start = annot1.getEnd();
                    end = annot2.getEnd();
                }
                else
                {
                    start = annot2.getStart();
                    end = annot1.getStart();
                }


                iter = bedFile.getIntervalTree(annot1.getChromosome()).overlappers(start, end);
                while (iter.hasNext())
                {
                    IntervalTree.Node<String> node = iter.next();
                    String[] names = node.getValue().split(",");
                    for (String name: names)
                    {
                        Integer count = countMap.get(name);
                        if (count == null) count = 0;
                        count++;
                        countMap.put(name, count);
                    }
                }

                String chromo = annot1.getChromosome();
                int pairStart = Math.min(annot1.getStart(), annot2.getStart());
                int pairEnd = Math.max(annot1.getEnd(), annot2.getEnd());
                // GeneIntervals are built once per chromosome and cached across all operons of one
                // call.
                GeneIntervals geneInts = geneIntervals.get(chromo);
                if (geneInts == null)
                {
                    geneInts = new GeneIntervals(chromo, gff);
                    geneIntervals.put(chromo, geneInts);
                }
                List<Annotation> exclude = new ArrayList<>();
                exclude.add(annot1);
                exclude.add(annot2);
                // Other genes overlapping the span of the pair are fetched with the pair's own two
                // annotations excluded.
                List<Annotation> annotList = geneInts.overlapping(pairStart,pairEnd,exclude);
                boolean overlap = false;
                if (!annotList.isEmpty())
                {
                    // Only the first overlapping gene is tested, and only if it hangs over one
                    // edge of the span; a gene lying wholly inside the span matches neither branch
                    // and leaves the flag false.
                    Annotation over = annotList.get(0);
                    if (over.getStart() < pairStart && over.getEnd() >= pairStart)
                    {

                        // Example: a gene spanning 100 to 300 with length 200 and pairStart 250
                        // gives 50/200 = 0.25, which meets a 0.2 threshold and sets the flag.
                        if ((double) (over.getEnd() - pairStart) / (double) over.getLength() >= thresh)
                        {
                            overlap = true;
                        }

                    }
                    else if (over.getEnd() > pairEnd && pairEnd >= over.getStart())
                    {
                        if ((double) (pairEnd - over.getStart()) / (double) over.getLength() >= thresh)
                        {
                            overlap = true;
                        }
                    }
                }
                if (overlap)
                {
                    stream.print("\ttrue");
                }
                else
                {
                    stream.print("\tfalse");
                }

                reportResult(firstMap, stream);
                reportResult(countMap, stream);
                stream.println();
            }
        }
    }


    private void reportHeads(PrintStream stream)
    {
        // Assumes at least one header column; three result columns follow the table's own columns.
        stream.printf("%s",headList.get(0));
        for (int i = 1; i < headList.size(); i++)
        {
            String head = headList.get(i);
            stream.printf("\t%s",head);
        }
        stream.println("\tOverlappingGenes\tFirstGenePeaks\tInteriorGenePeaks");
    }
    private void reportResult(TreeMap<String, Integer> countMap, PrintStream stream)
    {
        // An empty map prints "none"; otherwise {A=2, B=1} prints "\tA_2,B_1", tab before the
        // first entry and commas between the rest, in key order.
        if (countMap.isEmpty())
        {
            stream.print("\tnone");
        }
        else
        {
            boolean first = true;
            for (String key: countMap.keySet())
            {
                if (!first)
                {
                    stream.printf(",%s_%d", key, countMap.get(key));
                }
                else
                {
                    stream.printf("\t%s_%d",key,countMap.get(key));
                }
                first = false;
            }
        }
    }
    private void reportBase(String[] tokens, PrintStream stream)
    {
        // Columns are printed in header order through their stored indexes, so columns with empty
        // headers are left out of the output.
        stream.printf("%s",tokens[headMap.get(headList.get(0))]);
        for (int i = 1; i < headList.size(); i++)
        {
            String head = headList.get(i);
            stream.printf("\t%s",tokens[headMap.get(head)]);
        }
    }
    public static void main(String[] args) throws Exception
    {
        // The threshold is given as a percent for the output file name and divided by 100 for the
        // overlap fraction, so 20 becomes 0.2.
        int thresh = 20;
        double t = thresh/100.0;
        File gffFile = new File("/net/labstore/vol9/References/WS260/c_elegans.PRJNA13758.WS260.annotations.WormBase.gff3");
        // Set before ModelFromGFF is built, so the model is read with this setting in effect.
        Annotation.remapChromo = true;
        ModelFromGFF gff = new ModelFromGFF(gffFile);

        ArrayList<String>toIndex = new ArrayList<>();
        toIndex.add("Gene1");
        toIndex.add("Gene2");


        File inFile = new File("/net/labstore/vol2/home/labuser/Documents/Supplemental_Table_S6_operons.txt");
        Bed9FileATAC peakFile = new Bed9FileATAC(new File("/nfs/labstore/SingleCellATAC/CellType.bed"));
        File outFile = new File(String.format("/nfs/labstore/SingleCellATAC/Operons.CellType.%d.txt", thresh));
        OperonFile opFile = new OperonFile(inFile, toIndex);
        opFile.peakAnnotate(t, gff, peakFile, new PrintStream(outFile));

        // The parsed operon table and gene model are reused for the second peak file; only the BED
        // input and output path change.
        peakFile = new Bed9FileATAC(new File("/nfs/labstore/SingleCellATAC/Tissue.bed"));
        outFile = new File(String.format("/nfs/labstore/SingleCellATAC/Operons.Tissue.%d.txt", thresh));
        opFile.peakAnnotate(t, gff, peakFile, new PrintStream(outFile));




    }
}
