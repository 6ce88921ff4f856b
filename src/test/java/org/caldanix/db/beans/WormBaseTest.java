/*
 * Starts a local HTTP server from a gene table once for the class and points caldanix.wormbase.url
 * at it. The tests then fetch single genes, refresh Gene rows from WBGenes, and resolve transcript
 * names to genes. The property must be set before any lookup, which is why it is set in
 * @BeforeAll.
 */
package org.caldanix.db.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;

import org.caldanix.db.MySql;
import org.caldanix.stubs.WormBaseServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

// WormBase lookups, answered by the stand-in server on localhost
public class WormBaseTest {

    /**
     * Shared by all tests: started once before them and stopped after them.
     */
    static HttpServer server;

    @BeforeAll
    public static void startWormBase(@TempDir Path dir) throws Exception {
        Path genes = dir.resolve("genes.tsv");
        // The columns are id, CGC, sequence and transcript. The second row has an empty CGC and no
        // transcript.
        Files.write(genes, List.of("WBGene90000011\ttst-11\tTST2.1\tTST2.1a", "WBGene90000012\t\tTST2.2"));
        // Port 0 lets the system choose a free port, which is read back on the next line.
        server = WormBaseServer.start(0, genes.toFile());
        System.setProperty("caldanix.wormbase.url", "http://localhost:" + server.getAddress().getPort());
    }

    @AfterAll
    public static void stop() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void fetchesAGeneWithAndWithoutCgcName() throws Exception {
        WBGene gene = new WBGene();
        gene.fetchFromWormBase("WBGene90000011");
        assertEquals("tst-11", gene.getCGC());
        assertEquals("TST2.1", gene.getSequenceName());
        // The same object is reused, so the second fetch must overwrite the CGC it already holds.
        gene.fetchFromWormBase("WBGene90000012");
        // An empty CGC comes back as "" rather than null.
        assertEquals("", gene.getCGC());
        assertEquals("TST2.2", gene.getSequenceName());
    }

    @Test
    public void updateFromWormBaseFillsTheGeneTable() throws Exception {
        MySql db = MySql.getMySql();
        db.execute("delete from WBGenes where WBGene like 'WBGene9%'");
        db.execute("delete from Gene where WBGene like 'WBGene9%'");
        // WBGenes pairs an id with each of its names: 90000011 has two rows and 90000012 has one.
        // Only 90000012 has a Gene row, holding old values.
        db.execute("insert into WBGenes values ('WBGene90000011','tst-11'),('WBGene90000011','TST2.1'),('WBGene90000012','TST2.2')");
        db.execute("insert into Gene (WBGene,CGC,Sequence) values ('WBGene90000012','old','OLD')");
        Gene.updateFromWormBase(db);
        ResultSet rs = db.execute("select * from Gene where WBGene like 'WBGene9%' order by WBGene");
        rs.next();
        // 90000011 had no Gene row and now has one with its CGC and sequence.
        assertEquals("tst-11 TST2.1", rs.getString("CGC") + " " + rs.getString("Sequence"));
        rs.next();
        // The old values are replaced. CGC becomes an empty string, so the joined text starts with
        // a space.
        assertEquals(" TST2.2", rs.getString("CGC") + " " + rs.getString("Sequence"));
    }

    @Test
    public void transcriptUpdateFindsItsGeneByShorterNames() throws Exception {
        MySql db = MySql.getMySql();
        db.execute("delete from Transcript where TranscriptName like 'TST2%'");
        db.execute("insert into Transcript (TranscriptName) values ('TST2.1a.1'),('TST2.2b.3'),('TST2.9')");
        // TST2.1a.1 maps through TST2.1a, the transcript listed for 90000011, and TST2.2b.3 maps
        // through TST2.2, the sequence of 90000012. "null" is what concatenating a null id yields.
        String[][] cases = {{"TST2.1a.1", "WBGene90000011"}, {"TST2.2b.3", "WBGene90000012"}, {"TST2.9", "null"}};
        for (String[] c : cases) {
            Transcript t = new Transcript();
            t.name = c[0];
            t.length = 1234;
            t.updateDB(db);
            ResultSet rs = db.execute(String.format("select * from Transcript where TranscriptName='%s'", c[0]));
            rs.next();
            // The length is stored even when no gene is found.
            assertEquals(c[1] + " 1234", rs.getString("WBGene") + " " + rs.getInt("Length"));
        }
        Transcript t = new Transcript();
        t.name = "TST2.3.1";
        // length is never set on this transcript.
        t.updateDB(db);
        ResultSet rs = db.execute("select * from Transcript where TranscriptName='TST2.3.1'");
        rs.next();
        assertNull(rs.getString("WBGene"));
        // getObject returns null rather than 0, so Length is stored as SQL NULL.
        assertNull(rs.getObject("Length"));
    }
}
