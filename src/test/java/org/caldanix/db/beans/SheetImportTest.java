/*
 * Builds small .xls sheets with jxl, feeds their data rows to Strain and Plasmid, stores them, and
 * reads them back. Rows with blank, non-date or quoted cells and rows cut short are included. The
 * plasmid test also reads a plasmid from the Plasmid, PrimerDesign and Strain tables.
 */
package org.caldanix.db.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.caldanix.db.MySql;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Strains and plasmids imported from the lab's Excel sheets (read with jxl)
public class SheetImportTest {

    /**
     * Writes the given rows, row 0 first, into a one-sheet workbook at file and returns that sheet
     * as read back from disk.
     */
    static Sheet sheet(File file, String[]... rows) throws Exception {
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet s = book.createSheet("sheet", 0);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                // A "date:" prefix makes the cell a real DateTime parsed as yyyy-MM-dd. Any other
                // text becomes a label.
                if (rows[r][c].startsWith("date:")) {
                    s.addCell(new DateTime(c, r, new SimpleDateFormat("yyyy-MM-dd").parse(rows[r][c].substring(5))));
                } else {
                    s.addCell(new Label(c, r, rows[r][c]));
                }
            }
        }
        // jxl puts the cells into the file at write(), and close releases the file before it is
        // reopened below.
        book.write();
        book.close();
        // The returned sheet comes from rereading the file, so the tests parse what jxl actually
        // stored.
        return Workbook.getWorkbook(file).getSheet(0);
    }

    @Test
    public void strainRowIsStoredAndReadBack(@TempDir Path dir) throws Exception {
        MySql db = MySql.getMySql();
        db.execute("delete from Strains where Strain like 'TSTS%'");
        // Row 0 holds the headers. Row 2 has text in the Entry Date column and blank cells
        // elsewhere.
        Sheet s = sheet(dir.resolve("strains.xls").toFile(),
                new String[] {"Strain Designation", "Genotype (and plate position)", "Reporter Allele", "Reporter Construct", "Creator", "Entry Date", "Parents or Lineage Alleles", "Notes"},
                new String[] {"TSTS1", "tstIs1 [tst-1::GFP]", "tstIs1", "pTST1", "lab", "date:2014-03-05", "zuIs178", "x"},
                new String[] {"TSTS2", "tstIs2", "", "", "", "not a date", "", ""});
        for (int row = 1; row <= 2; row++) {
            Strain strain = new Strain();
            strain.fromSheetRow(s, row);
            strain.toMySql(db);
        }
        Strain back = Strain.fromMySql(db, "TSTS1");
        // The Reporter Construct cell comes back through getConstructType and the Parents cell
        // through getLineageAllele. Notes is not checked.
        assertEquals("tstIs1 [tst-1::GFP] tstIs1 pTST1 lab zuIs178 2014-03-05", String.join(" ", back.getGenotype(), back.getReportAllele(),
                back.getConstructType(), back.getCreatedBy(), back.getLineageAllele(), back.getDateString()));
        // Text in the date column gives a null date instead of a failed row.
        assertNull(Strain.fromMySql(db, "TSTS2").getDate());
        // A strain never stored gives null.
        assertNull(Strain.fromMySql(db, "TSTS3"));
    }

    @Test
    public void plasmidRowIsStoredAndReadBack(@TempDir Path dir) throws Exception {
        MySql db = MySql.getMySql();
        db.execute("delete from Plasmids where Plasmid like 'pTST%'");
        Sheet s = sheet(dir.resolve("plasmids.xls").toFile(),
                new String[] {"Plasmid Name", "Transcript", "Gene", "Left Primer", "Right Primer", "Vector", "Length", "Integrated-Expressing Strains"},
                new String[] {"pTST1", "TST1.1a", "tst-1", "ACGT", "TTGA", "pDEST", "2500", "3"},
                new String[] {"pTST1'b", "TST1.1a", "tst-1", "AC'GT"});
        for (int row = 1; row <= 2; row++) {
            Plasmid plasmid = new Plasmid();
            plasmid.fromSheetRow(s, row);
            plasmid.toMySql(db);
        }
        Plasmid back = Plasmid.fromMySql(db, "pTST1");
        assertEquals("TST1.1a tst-1 ACGT TTGA pDEST 2500 3", String.join(" ", back.getTranscript(), back.getGene(), back.getLeftPrimer(),
                back.getRightPrimer(), back.getVector(), back.getPromoterLength().toString(), back.getStrains().toString()));
        // a quote in a cell, and a row that ends before the last headers
        back = Plasmid.fromMySql(db, "pTST1'b");
        // The absent Vector cell comes back as null.
        assertEquals("AC'GT null", back.getLeftPrimer() + " " + back.getVector());

        // the newer tables: a plasmid with its primer design and the strains made from it
        db.execute("delete from Plasmid where PlasmidID like 'TSTP%'");
        db.execute("delete from PrimerDesign where Transcript='TST1.1b'");
        db.execute("delete from Strain where StrainID like 'TSTS%'");
        // The doubled quote stores the id TSTP'2. Both Plasmid rows end in 2.
        db.execute("insert into Plasmid values ('TSTP1','pTST2','tst-1','TST1.1b','pDEST',2),('TSTP''2','pTST3','tst-1','TST1.1b','pDEST',2)");
        db.execute("insert into PrimerDesign values ('TST1.1b',1,900,'AAAA','CCCC'),('TST1.1b',2,1800,'GGGG','TTTT')");
        db.execute("insert into Strain (StrainID,ConstructID) values ('TSTS5','TSTP1'),('TSTS6','TSTP1')");
        // Without a db argument, the lookup reads the Plasmid table by id rather than the Plasmids
        // table.
        back = Plasmid.fromMySql("TSTP1");
        // Of the two primer designs for TST1.1b, the second row's values (1800, GGGG, TTTT) are
        // expected. The 2 matches the two Strain rows pointing at TSTP1.
        assertEquals("pTST2 1800 GGGG TTTT 2", String.join(" ", back.getName(), back.getPromoterLength().toString(), back.getLeftPrimer(),
                back.getRightPrimer(), back.getStrains().toString()));
        // TSTP'2 has no Strain rows and gets 0, even though its Plasmid row ends in 2, so the
        // count comes from Strain rows.
        assertEquals(0, Plasmid.fromMySql("TSTP'2").getStrains());
    }
}
