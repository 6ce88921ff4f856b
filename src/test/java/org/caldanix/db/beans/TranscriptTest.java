/*
 * Checks three Transcript operations against the TST3 rows. main sets positions from a
 * tab-separated file, longestTranscript picks a gene's transcript by length, and updateDB inserts
 * a new name with its length.
 */
package org.caldanix.db.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;

import org.caldanix.db.MySql;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TranscriptTest {

    @Test
    public void mainSetsStartEndAndChromosome(@TempDir Path dir) throws Exception {
        MySql db = MySql.getMySql();
        db.execute("delete from Transcript where TranscriptName like 'TST3%'");
        db.execute("insert into Transcript (TranscriptName,WBGene,Length) values ('TST3.1','WBGene90000031',10),('TST3.2','WBGene90000031',10)");
        Path file = dir.resolve("positions.tsv");
        // The columns are name, chromosome, start and end. TST3.7 has no table row, and TST3.2 is
        // not in the file.
        Files.write(file, List.of("TST3.1\tchrII\t100\t250", "TST3.7\tchrII\t1\t2"));
        Transcript.main(new String[] {file.toString()});
        ResultSet rs = db.execute("select * from Transcript where TranscriptName like 'TST3%' order by TranscriptName");
        rs.next();
        assertEquals("chrII 100 250", rs.getString("Chrom") + " " + rs.getInt("Start") + " " + rs.getInt("End"));
        rs.next();
        // TST3.2 was not in the file, so its Chrom stays null.
        assertNull(rs.getString("Chrom"));
        // A count of 1 shows TST3.7 was not added with a position.
        assertEquals(1, count(db));
    }

    @Test
    public void longestTranscriptOfAGene() throws Exception {
        MySql db = MySql.getMySql();
        db.execute("delete from Transcript where TranscriptName like 'TST3%'");
        db.execute("insert into Transcript (TranscriptName,WBGene,Length) values ('TST3.1a','WBGene90000032',0),('TST3.1b','WBGene90000033',300),('TST3.1c','WBGene90000033',500),('TST3.1d','WBGene90000033',NULL)");
        // A length of 0 is still returned when it is the gene's only transcript.
        assertEquals("TST3.1a", Transcript.longestTranscript(db, "WBGene90000032"));
        // 500 beats 300, and the NULL length is not chosen.
        assertEquals("TST3.1c", Transcript.longestTranscript(db, "WBGene90000033"));
        // A gene with no transcripts gives null.
        assertNull(Transcript.longestTranscript(db, "WBGene90000039"));
    }

    @Test
    public void updateDBInsertsANewNameWithItsLength() throws Exception {
        MySql db = MySql.getMySql();
        db.execute("delete from Transcript where TranscriptName like 'TST3%'");
        new Transcript("TST3.5", 420).updateDB(db);
        ResultSet rs = db.execute("select Length from Transcript where TranscriptName='TST3.5'");
        rs.next();
        assertEquals(420, rs.getInt(1));
    }

    /**
     * Counts the test transcripts that have a chromosome set.
     */
    static int count(MySql db) throws Exception {
        ResultSet rs = db.execute("select count(*) from Transcript where TranscriptName like 'TST3%' and Chrom is not null");
        rs.next();
        return rs.getInt(1);
    }
}
