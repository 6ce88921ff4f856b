/*
 * Runs CellLabels.main on the embryo fixture with standard output captured, then checks the
 * printed lines (bare labels, tab-separated ancestor lines and a not-found message) and the record
 * getLabel gives for one terminal cell.
 */
package org.caldanix.universalimaging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.caldanix.beans.EmbryoFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CellLabelsTest {

    @TempDir
    Path dir;

    @Test
    public void mainPrintsEachLabelWithTheAncestorsOfItsLineages() throws Exception {
        EmbryoFixture.setUp(dir);
        PrintStream save = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            CellLabels.main(new String[0]);
        } finally {
            // Restoring the stream in finally keeps a failing main from leaving later tests
            // printing into the buffer.
            System.setOut(save);
        }
        List<String> lines = List.of(bytes.toString().split("\n"));
        assertTrue(lines.containsAll(List.of("Z3", "ABal", "Z2\tP4a", "Z2\tP4", "Z2\tP3", "Z2\tP0", "Z3\tP4p")), bytes.toString());
        assertTrue(lines.contains("terminal cell Ealap not found for label intestine"));
        assertEquals("E.alap\tintestine\tintestinal cell", new CellLabels().getLabel("Ealap"));
    }
}
