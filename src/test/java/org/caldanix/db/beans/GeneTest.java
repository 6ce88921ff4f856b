/*
 * Seeds Gene, WBGeneAnnotation, Transcript, Exon and OperonGenes rows before each test, after
 * removing every row whose id starts with WBGene9. It then checks how Gene lookups, region
 * copying, chromosome listings, transcripts, exons and intergenic regions read those rows.
 * Kinase.main is checked against the same transcripts.
 */
package org.caldanix.db.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.caldanix.db.MySql;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GeneTest {

    MySql db;

    @BeforeEach
    public void rows() throws Exception {
        db = MySql.getMySql();
        // Clearing the WBGene9 ids in every table lets each test start from the same rows,
        // whatever earlier runs left behind.
        for (String t : new String[] {"Gene", "WBGeneAnnotation", "Transcript", "Exon", "OperonGenes", "Kinase"}) {
            db.execute("delete from " + t + " where WBGene like 'WBGene9%'");
        }
        db.execute("insert into Gene (WBGene,CGC,Sequence) values ('WBGene90000001','tst-1','TST1.1'),('WBGene90000002',NULL,'TST1.2'),('WBGene90000003','tst-3','TST1.3')");
        // The columns are id, name, chromosome, strand, start, end and biotype. 90000003 has no
        // annotation row, and 90000009 is ncRNA with no Gene row.
        db.execute("insert into WBGeneAnnotation values ('WBGene90000001','tst-1','chrT',1,1000,2000,'protein_coding'),"
                + "('WBGene90000002','TST1.2','chrT',-1,5000,6000,'protein_coding'),('WBGene90000009','TST1.9','chrT',1,3000,3500,'ncRNA')");
        db.execute("insert into Transcript (TranscriptName,WBGene,Length) values ('TST1.1a.1','WBGene90000001',900),('TST1.2.1','WBGene90000002',700)");
        // The 1500 exon is inserted before the 1000 exon.
        db.execute("insert into Exon values ('WBGene90000001','chrT',1,1500,2000),('WBGene90000001','chrT',1,1000,1200)");
        db.execute("insert into OperonGenes values ('CEOPT1','WBGene90000001','tst-1')");
    }

    @Test
    public void mainCopiesRegionsFromTheAnnotation() throws Exception {
        Gene.main(new String[0]);
        ResultSet rs = db.execute("select * from Gene where WBGene like 'WBGene9%' order by WBGene");
        rs.next();
        assertEquals("chrT 1 1000 2000", rs.getString("Chromosome") + " " + rs.getInt("Strand") + " " + rs.getInt("Start") + " " + rs.getInt("End"));
        rs.next();
        assertEquals("chrT -1 5000 6000", rs.getString("Chromosome") + " " + rs.getInt("Strand") + " " + rs.getInt("Start") + " " + rs.getInt("End"));
        rs.next();
        // The third row is 90000003, which has no annotation, so its chromosome stays null.
        assertNull(rs.getString("Chromosome"));
    }

    @Test
    public void kinaseMainStoresTheGenesOfTranscripts(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("kinases.txt");
        Files.write(file, List.of("TST1.2.1", "TST1.1a.1"));
        // The file holds one transcript name per line. The query orders by id, so the file order
        // does not show in the result.
        Kinase.main(new String[] {file.toString()});
        ResultSet rs = db.execute("select WBGene from Kinase where WBGene like 'WBGene9%' order by WBGene");
        List<String> got = new ArrayList<>();
        while (rs.next()) {
            got.add(rs.getString(1));
        }
        assertEquals(List.of("WBGene90000001", "WBGene90000002"), got);
    }

    @Test
    public void findsGenesByIdSequenceCgcTranscriptAndChromosome() throws Exception {
        assertEquals("WBGene90000002", new Gene("WBGene90000002").getWBGene());
        assertEquals("WBGene90000002", new Gene("TST1.2").getWBGene());
        assertEquals("WBGene90000003", new Gene("tst-3").getWBGene());
        // An unknown name yields a Gene whose id is null rather than an exception.
        assertNull(new Gene("none-1").getWBGene());
        // A quote in the name still gives a plain miss.
        assertNull(new Gene("none'1").getWBGene());
        new Gene("WBGene90000004", null, "TST1.4").updateDB(db);
        // With CGC null, the name falls back to the sequence.
        assertEquals("TST1.4", new Gene("WBGene90000004").getName());

        Gene gene = new Gene();
        gene.fromTranscript(db, "TST1.1a.1");
        assertEquals("tst-1", gene.getName());
        assertEquals(2, gene.getExons().size());
        // Although the 1500 exon was inserted first, index 0 starts at 1000, so exons come back
        // ordered by start.
        assertEquals(1000, gene.getExons().get(0).getStart());

        Gene.updateRegions(db);
        List<Gene> onT = Gene.getGenesOnChromosome("chrT");
        // Two genes are expected, 90000001 at 1000 and 90000002 at 5000, in start order.
        assertEquals(2, onT.size());
        // The operon comes from the OperonGenes row.
        assertEquals("CEOPT1", onT.get(0).getOperon());
        assertEquals("TST1.2", onT.get(1).getName());
        assertEquals(-1, onT.get(1).getRegion().getStrand());
    }

    @Test
    public void intergenicRegionLiesBetweenTheNeighbours() throws Exception {
        db.execute("insert into WBGeneAnnotation values ('WBGene90000008','TST1.8','chrT',1,8000,9000,'protein_coding')");
        Gene.updateRegions(db);
        Gene gene = new Gene("WBGene90000002");
        // Gene 90000002 lies at 5000–6000. The nearest protein_coding gene on the left ends at
        // 2000 (tst-1) and the nearest on the right starts at 8000 (TST1.8), so the region runs
        // 2000–8000 and spans the gene itself.
        IntergenicRegion between = gene.intergenicRegion(db, "protein_coding");
        assertEquals("tst-1", between.getUpGene().getName());
        assertEquals("TST1.8", between.getDownGene().getName());
        assertEquals("chrT 2000 8000", between.getChromosome() + " " + between.getStart() + " " + between.getEnd());

        IntergenicRegion last = new Gene("WBGene90000001").intergenicRegion(db, "ncRNA");
        // For ncRNA, only 90000009 at 3000–3500 qualifies. Nothing lies to the left, so there is
        // no up gene and the start falls back to 1.
        assertNull(last.getUpGene());
        assertEquals(1, last.getStart());
        assertEquals(3000, last.getEnd());
        // 90000003 has no region, so no intergenic region is built.
        assertNull(new Gene("WBGene90000003").intergenicRegion(db, "protein_coding"));
    }
}
