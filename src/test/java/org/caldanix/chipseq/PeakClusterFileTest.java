/*
 * Builds narrowPeak and GFF3 files in a temporary directory, merges the peaks of two TFs and
 * groups them into clusters of nearby apexes. The clusters are placed on genes and written as a
 * report with PeakCluster, then read back with PeakClusterFile to check coverage, region overlaps
 * and per-target signal tables. The report must be complete before PeakClusterFile reads it. The
 * TFs table rows must exist before reportPeakSignalForTargets runs, since it lists which targets
 * are TFs. The model, gene map and report file are shared by every later step.
 */
package org.caldanix.chipseq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import htsjdk.samtools.util.IntervalTree;
import htsjdk.samtools.util.IntervalTreeMap;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.caldanix.db.MySql;
import org.caldanix.gene.model.Annotation;
import org.caldanix.gene.model.ModelFromGFF;
import org.caldanix.tfs.AllTFs;
import org.caldanix.tfs.TF_DB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PeakClusterFileTest {

    /**
     * Builds a ten-column narrowPeak line with score 0, strand '.', the signal to one decimal,
     * fixed p and q values, and the apex offset last. The apex is start plus offset, so 1400 + 100
     * gives the 1500 listed below.
     */
    static String peak(String chr, int start, int end, double signal, int offset) {
        return String.format("%s\t%d\t%d\tpeak\t0\t.\t%.1f\t3.0\t2.0\t%d", chr, start, end, signal, offset);
    }

    /**
     * Builds a GFF3 gene line in which ID and Name both carry the WBGene id, with the extra
     * attributes placed before the biotype.
     */
    static String gene(String chr, int start, int end, String strand, String wbGene, String attrs) {
        return String.format("%s\tWormBase\tgene\t%d\t%d\t.\t%s\t.\tID=Gene:%s;Name=%s;%s;biotype=protein_coding", chr, start, end, strand, wbGene, wbGene, attrs);
    }

    @Test
    public void peaksOfAFileWithoutTFKeepTheirOwnTF(@TempDir Path dir) throws Exception {
        // The replace swaps the single name field "peak" for "lin-39_L3". The expected TF name
        // keeps only the text before the underscore.
        Files.write(dir.resolve("plain.narrowPeak"), List.of(peak("chrI", 1400, 1600, 5, 100).replace("peak", "lin-39_L3")));
        MergedPeakFiles merged = new MergedPeakFiles(PeakClusters.PeakFiles(dir.toFile(), ""), Set.of());
        assertEquals("lin-39", merged.getPeaks("chrI").get(0).getBedRecord().getName());
    }

    @Test
    public void clustersReportedReadBackAndScored(@TempDir Path dir) throws Exception {
        Path gff = Files.write(dir.resolve("genes.gff3"), List.of("##gff-version 3",
                gene("I", 1000, 2000, "+", "WBGene00000001", "locus=lin-39;sequence_name=C07H6.7"),
                gene("I", 5000, 6000, "-", "WBGene00000002", "locus=pha-4;sequence_name=F38A6.1"),
                gene("MtDNA", 100, 900, "+", "WBGene00000003", "sequence_name=MTCE.3")));
        // apexes lin-39: 1500, 3100, chrM 250; pha-4: 1550, 3150, 7050
        Path lin39 = Files.write(dir.resolve("lin-39.narrowPeak"), List.of(peak("chrI", 1400, 1600, 5, 100), peak("chrI", 3000, 3200, 3, 100),
                peak("chrM", 200, 300, 1, 50)));
        Path pha4 = Files.write(dir.resolve("pha-4.narrowPeak"), List.of(peak("chrI", 1450, 1650, 4, 100), peak("chrI", 3100, 3300, 6, 50),
                peak("chrI", 7000, 7100, 2, 50)));
        // The gap test below compares each peak only with the one added before it, so it needs the
        // merged peaks in apex order. The expected clusters show that they are.
        MergedPeakFiles merged = new MergedPeakFiles(List.of(new PeakFile(lin39.toFile(), "lin-39"), new PeakFile(pha4.toFile(), "pha-4")), Set.of());

        // clusters of peaks whose apexes lie within 200 bases, placed on the genes
        ModelFromGFF model = new ModelFromGFF(gff.toFile());
        IntervalTreeMap geneMap = model.asTree("gene");
        TreeMap<String,IntervalTree> geneTrees = model.intervalTreesFromMap(geneMap);
        List<PeakCluster> clusters = new ArrayList<>();
        for (String chromo : merged.getChromosomes()) {
            PeakCluster cluster = null;
            for (Peak peak : merged.getPeaks(chromo)) {
                // A gap of more than 200 starts a new cluster. For example, 1500 to 1550 (gap 50)
                // joins, while 1550 to 3100 (gap 1550) splits. This gives [1500,1550], [3100,3150]
                // and [7050] on chrI, and [250] on chrM.
                if (cluster == null || peak.getApex() - cluster.peaks.get(cluster.peaks.size() - 1).getApex() > 200) {
                    cluster = new PeakCluster(chromo);
                    clusters.add(cluster);
                }
                cluster.addPeak(peak);
            }
        }
        File report = dir.resolve("PeakClusters.200").toFile();
        TreeSet<String> tfs = new TreeSet<>(List.of("lin-39", "pha-4"));
        try (PrintStream stream = new PrintStream(report)) {
            PeakCluster.reportHeader(stream, tfs, "\t");
            for (PeakCluster cluster : clusters) {
                // Locating fills the target and gene columns, so it must run before report. No TSS
                // map is given here.
                cluster.locateInGenome(geneMap, geneTrees.get(cluster.getChromosome()), null);
                cluster.report(stream, tfs, "\t");
            }
        }
        List<String> lines = Files.readAllLines(report.toPath());
        assertEquals("Chromo\tMinPos\tMeanPos\tMaxPos\tPeaks\tTFs\tTarget\tTranscript\tIntraGene\tDownGene\tDownStrand\tDownDist\tUpGene\tUpStrand\tUpDist\tlin-39_16\tpha-4_17\tTF_Names",
                lines.get(0));
        // Worked example: the minimum start is 1400, the mean of the apexes is (1500+1550)/2 =
        // 1525 and the maximum end is 1650. UpDist is 5000 − 1525 = 3475 to pha-4's start. pha-4's
        // signals are 6, 4 and 2, so signal 4 ranks second of three and gets 0.6667.
        assertEquals("chrI\t1400\t1525\t1650\t2\t2\tlin-39\tnull\tlin-39\tnull\tnull\t0\tpha-4\t-\t3475\t1:1.0000\t1:0.6667\tlin-39,pha-4", lines.get(1));
        // DownDist is 3125 − 2000 = 1125 past lin-39's end, and UpDist is 5000 − 3125 = 1875.
        assertEquals("chrI\t3000\t3125\t3300\t2\t2\tlin-39\tnull\tnull\tlin-39\t+\t1125\tpha-4\t-\t1875\t1:0.6667\t1:1.0000\tlin-39,pha-4", lines.get(2));
        // The five lines are the header plus the four clusters.
        assertEquals(5, lines.size());

        // a chromosome without TSSs gets no TSS target
        TreeMap<String,TreeMap<Integer,Annotation>> tss = model.proteinCodingGenesByTSS();
        tss.remove("chrM");
        // Index 3 is the chrM cluster, which comes after the three chrI clusters.
        clusters.get(3).locateInGenome(geneMap, geneTrees.get("chrM"), tss);
        assertNull(clusters.get(3).getTarget());
        // a report line whose TFs are all outside the TF list keeps its place
        PeakCluster read = new PeakCluster(lines.get(0).split("\t"), lines.get(2).replace("lin-39,pha-4", "ceh-1,ceh-2").split("\t"), new AllTFs());
        read.locateInGenome(geneMap, geneTrees.get("chrI"), null);
        assertEquals(List.of(3000, 3125, 3300), List.of(read.getStart(), read.getMeanPosition(), read.getEnd()));

        // PeakClusterFile reads the report written earlier, so the relocation just above does not
        // change it, and the chrM line keeps its target.
        PeakClusterFile file = new PeakClusterFile(report);
        // Inclusive cluster spans are summed per chromosome and peak count. The two-peak chrI
        // clusters 1400–1650 (251) and 3000–3300 (301) give 552. The single-peak spans 7000–7100
        // and chrM 200–300 give 101 each.
        assertEquals(Map.of("chrI", Map.of(1, 101, 2, 552), "chrM", Map.of(1, 101)), file.coverage());

        // The first line is a header and produces no output row.
        Path bed = Files.write(dir.resolve("regions.bed"), List.of("chrom\tstart\tend", "chrI\t1500\t1510", "chrI\t4000\t4100"));
        file.overlaps(bed.toFile(), dir.resolve("overlaps.tsv").toFile());
        // Region 1500–1510 falls inside the first cluster (1400–1650) and reports its 2 TFs and 2
        // peaks. Region 4000–4100 meets no cluster and gets NA. Location is the region's start.
        assertEquals(List.of("Chromosome\tLocation\tTF_Count\tPeakCount", "chrI\t1500\t2\t2", "chrI\t4000\tNA\tNA"),
                Files.readAllLines(dir.resolve("overlaps.tsv")));

        // mean positions widened by 50, on WormBase chromosome names
        PeakClusterFile byMean = new PeakClusterFile(report, 50);
        // The chrM mean of 250, widened by 50, covers 200–300 and so meets 290–300.
        assertEquals(1, byMean.overlaps("MtDNA", 290, 300).size());
        // The single-peak chrI mean of 7050 widens to 7000–7100, which includes 7000.
        assertEquals(1, byMean.overlaps("I", 7000, 7000).size());

        // Deleting first keeps a repeated run from inserting the same rows twice.
        MySql.getMySql().execute("DELETE FROM TFs WHERE WBGene IN ('WBGene00000001','WBGene00000002')");
        PreparedStatement insert = MySql.getMySql().getStatement("INSERT INTO TFs (Sequence, Gene, WBGene, GeneClass) VALUES (?,?,?,'TF')");
        for (String[] tf : new String[][] {{"C07H6.7", "lin-39", "WBGene00000001"}, {"F38A6.1", "pha-4", "WBGene00000002"}}) {
            insert.setString(1, tf[0]);
            insert.setString(2, tf[1]);
            insert.setString(3, tf[2]);
            insert.executeUpdate();
        }
        File targets = dir.resolve("PeakClusters.200.targets.csv").toFile();
        File sizes = dir.resolve("PeakClusters.200.targets.sizes.csv").toFile();
        // ranks come back from the report with four decimals
        file.reportPeakSignalForTargets(targets, sizes, 1, 70, (r, ctfs, m) -> r, new TF_DB(), model);
        assertEquals(List.of("sequence,gene,wbgene,WBGene00000001,WBGene00000002", "MTCE.3,MTCE.3,WBGene00000003,0.333300,0.000000",
                "C07H6.7,lin-39,WBGene00000001,1.000000,1.000000", "F38A6.1,pha-4,WBGene00000002,0.000000,0.333300"), Files.readAllLines(targets.toPath()));
        // Each line gives one cluster's target, chromosome and peak count. lin-39 appears twice,
        // once for each of its clusters.
        assertEquals(List.of("MTCE.3,chrM,1", "lin-39,chrI,2", "lin-39,chrI,2", "pha-4,chrI,1"), Files.readAllLines(sizes.toPath()));
        // Only targets present in the TFs table are listed, so MTCE.3, which was never inserted,
        // is absent.
        assertEquals(List.of("sequence\tgene\twbgene", "C07H6.7\tlin-39\tWBGene00000001", "F38A6.1\tpha-4\tWBGene00000002"),
                Files.readAllLines(dir.resolve("TargetTFs")));
    }
}
