package org.caldanix.singlecell.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChipSeqTargetTF_ExprAngleTest {

    // the main's steps on one angle table: JSD of each TF's target histogram against its random one
    @Test
    void jsdPerTF(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("TF_Angle.tsv");
        Files.writeString(file, "Gene\tAngle\tTF\tSource\n"
                + "g1\t0.5\ttfA\tTarget\ng2\t0.52\ttfA\tTarget\ng3\t-0.5\ttfA\tRandom\ng4\t-0.51\ttfA\tRandom\n"
                + "g5\t0.1\ttfB\tChIP\ng6\t-0.9\ttfB\tChIP\ng7\t-0.9\ttfB\tRandom\ng8\t0.1\ttfB\tRandom\n"
                + "g9\t0.0\ttfC\tChIP\ng10\t1.0\ttfC\tChIP\ng11\t0.0\ttfC\tRandom\ng12\t0.0\ttfC\tRandom\n"
                + "g13\t0.3\ttfD\tChIP\n");

        TreeMap<String, Double> jsd = new ChipSeqTargetTF_ExprAngle(file.toFile()).JSD(40);

        assertEquals(4, jsd.size());
        // square root of the JS divergence: disjoint histograms sqrt(ln 2), identical 0
        assertEquals(Math.sqrt(Math.log(2)), jsd.get("tfA"), 1e-9);
        assertEquals(0.0, jsd.get("tfB"), 1e-9);
        assertEquals(Math.sqrt(0.25 * Math.log(2) + 0.25 * Math.log(2.0 / 3) + 0.5 * Math.log(4.0 / 3)), jsd.get("tfC"), 1e-9);
        // no Random rows: nothing to compare with
        assertEquals(Double.NaN, jsd.get("tfD"));
    }
}
