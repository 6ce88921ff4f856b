/*
 * Seeds Gene with four test rows, runs WormBaseGenes.main on a tab-separated file, and reads the
 * rows back in WBGene order to check which CGC and Sequence columns it fills.
 */
package org.caldanix.wormbase.gff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;

import org.caldanix.db.MySql;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WormBaseGenesTest {

    @Test
    public void fillsOnlyEmptySequences(@TempDir Path dir) throws Exception {
        MySql db = MySql.getMySql();
        db.execute("delete from Gene where WBGene like 'WBGene9%'");
        db.execute("insert into Gene (WBGene,CGC,Sequence) values ('WBGene90000061',NULL,''),('WBGene90000062',NULL,''),"
                + "('WBGene90000063','tst-63','KEPT'),('WBGene90000064',NULL,'')");
        Path file = dir.resolve("genes.tsv");
        // Expected: 61 gets both names; 62's single name becomes its Sequence with CGC left null;
        // 63 keeps tst-63 and KEPT; 64's lowercase single name fills nothing; 65 has no Gene row
        // and adds none.
        Files.write(file, List.of("6239\tgene\tWBGene90000061\ttst-61\tTST6.1",
                "6239\tgene\tWBGene90000062\tTST6.2",
                "6239\tgene\tWBGene90000063\ttst-x\tTST6.3",
                "6239\tgene\tWBGene90000064\tlowercase",
                "6239\tgene\tWBGene90000065"));
        WormBaseGenes.main(new String[] {file.toString()});
        ResultSet rs = db.execute("select * from Gene where WBGene like 'WBGene9%' order by WBGene");
        StringBuilder got = new StringBuilder();
        while (rs.next()) {
            got.append(rs.getString("CGC")).append(' ').append(rs.getString("Sequence")).append(';');
        }
        assertEquals("tst-61 TST6.1;null TST6.2;tst-63 KEPT;null ;", got.toString());
    }
}
