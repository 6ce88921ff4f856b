/*
 * Writes gzipped index, R1 and R2 FASTQ files and a sample sheet, runs SimpleDemux, and checks
 * that read pairs go to per-sample plain FASTQ files, with up to one mismatch in the index read
 * allowed.
 */
package org.caldanix.demux;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SimpleDemuxTest {

    /**
     * Writes a four-line record per sequence. i in the header tells records apart, read sets the
     * read number, and the last header field is 0. Each quality string is 'E' repeated to the
     * sequence length.
     */
    static void fastq(Path file, String read, String... seqs) throws Exception {
        try (Writer w = new OutputStreamWriter(new GZIPOutputStream(Files.newOutputStream(file)))) {
            for (int i = 0; i < seqs.length; i++) {
                w.write(String.format("@NS500:1:H3:1:1:%d:1 %s:N:0:0\n%s\n+\n%s\n", i, read, seqs[i], "E".repeat(seqs[i].length())));
            }
        }
    }

    @Test
    public void splitsReadsBySampleBarcode(@TempDir Path dir) throws Exception {
        // The [Data] section lists two samples with six-base barcodes.
        Files.write(dir.resolve("SampleSheet.csv"), List.of("[Data]", "Sample_ID,Sample_Name,index", "s1,one,ACGTAC", "s2,two,TTGGCC"));
        // index reads: exact s1, one mismatch s2, two mismatches (dropped), one mismatch s1
        fastq(dir.resolve("I1.fastq.gz"), "1", "ACGTAC", "TTGGCA", "TTGAAC", "ACGTTC");
        fastq(dir.resolve("R1.fastq.gz"), "1", "AAAA", "CCCC", "GGGG", "TTTT");
        fastq(dir.resolve("R2.fastq.gz"), "2", "TTTA", "GGGC", "CCCG", "AAAT");
        // The arguments are the directory, then the index, R1, R2 and sample sheet file names.
        SimpleDemux demux = new SimpleDemux(dir.toString(), "I1.fastq.gz", "R1.fastq.gz", "R2.fastq.gz", "SampleSheet.csv");
        demux.demux();

        // Records 0 and 3 both go to s1. The last header field becomes s1's barcode ACGTAC, even
        // for record 3, whose index read was ACGTTC.
        assertEquals(List.of("@NS500:1:H3:1:1:0:1 1:N:0:ACGTAC", "AAAA", "+", "EEEE", "@NS500:1:H3:1:1:3:1 1:N:0:ACGTAC", "TTTT", "+", "EEEE"),
                Files.readAllLines(dir.resolve("s1.R1.fastq")));
        // The R2 mates keep read number 2.
        assertEquals(List.of("@NS500:1:H3:1:1:0:1 2:N:0:ACGTAC", "TTTA", "+", "EEEE", "@NS500:1:H3:1:1:3:1 2:N:0:ACGTAC", "AAAT", "+", "EEEE"),
                Files.readAllLines(dir.resolve("s1.R2.fastq")));
        // Record 2 (TTGAAC) differs from TTGGCC at two positions and from ACGTAC at three, so it
        // appears in no sample file.
        assertEquals(List.of("@NS500:1:H3:1:1:1:1 1:N:0:TTGGCC", "CCCC", "+", "EEEE"), Files.readAllLines(dir.resolve("s2.R1.fastq")));
        // 12 lines is three four-line records, as many as there are matched reads.
        assertEquals(12, Files.readAllLines(dir.resolve("matchIndex.fastq")).size());
    }
}
