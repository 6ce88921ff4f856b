package org.caldanix.wormbase;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.caldanix.db.MySql;
import org.caldanix.stubs.WormBaseServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

public class CGCTest {

    @Test
    public void printsTheCgcNameOfEachAlias(@TempDir Path dir) throws Exception {
        Path genes = dir.resolve("genes.tsv");
        // TST5.1 has the CGC name tst-51; TST5.2's is empty and TST5.9 is absent, and both are
        // expected to print the alias itself as the name.
        Files.write(genes, List.of("WBGene90000051\ttst-51\tTST5.1", "WBGene90000052\t\tTST5.2"));
        HttpServer server = WormBaseServer.start(0, genes.toFile());
        System.setProperty("caldanix.wormbase.url", "http://localhost:" + server.getAddress().getPort());
        MySql db = MySql.getMySql();
        // Removing earlier WBGene9 test rows first keeps reruns from adding duplicates.
        db.execute("delete from WBGenes where WBGene like 'WBGene9%'");
        db.execute("insert into WBGenes values ('WBGene90000051','TST5.1'),('WBGene90000052','TST5.2')");
        Path aliases = dir.resolve("aliases.txt");
        Files.write(aliases, List.of("TST5.1", "TST5.2", "TST5.9"));
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            CGC.main(new String[] {aliases.toString()});
        } finally {
            System.setOut(stdout);
            server.stop(0);
        }
        assertEquals("TST5.1,tst-51\nTST5.2,TST5.2\nTST5.9,TST5.9\n", buf.toString());
    }
}
