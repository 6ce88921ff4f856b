package org.caldanix.LMS.dataframe.investigator;

import java.awt.Component;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JTextField;

import org.caldanix.LMS.dataframe.investigator.algorithm.ClusterAlgorithm;

/**
 * Test data: three well separated groups of 20 rows (rows 0-19, 20-39, 40-59), each with its own
 * profile over four columns, written as a .df frame "Id,Gene,T0,T1,T2,T3" with an investigation XML over it.
 * A row lies within spread/2 of its group's profile in each column (0.5 by default); for the
 * clusterings from a random start a spread of 0.001, so that k-means++ all but never seeds two
 * centers in one group: every start ends in the three groups.
 */
public class Groups {
    public static final int N = 60;

    public static final double TIGHT = 0.001;

    public static double[][] rows() {
        return rows(1);
    }

    public static double[][] rows(double spread) {
        Random rand = new Random(7);
        double[][] x = new double[N][4];
        double[][] profiles = {{10, 6, 3, 1}, {1, 10, 6, 3}, {3, 1, 6, 10}};
        for (int r = 0; r < N; r++) {
            for (int c = 0; c < 4; c++) {
                x[r][c] = profiles[r / 20][c] + (rand.nextDouble() - 0.5) * spread;
            }
        }
        return x;
    }

    /** Writes dir/groups.df and dir/inv.xml (frame "A" with DataSet "expr") and returns the XML. */
    public static File investigation(File dir) throws Exception {
        return investigation(dir, 1);
    }

    public static File investigation(File dir, double spread) throws Exception {
        File df = new File(dir, "groups.df");
        PrintStream out = new PrintStream(df);
        out.println("Id,Gene,T0,T1,T2,T3");
        double[][] x = rows(spread);
        for (int r = 0; r < N; r++) {
            out.printf("%d,g%d,%.6f,%.6f,%.6f,%.6f%n", r, r, x[r][0], x[r][1], x[r][2], x[r][3]);
        }
        out.close();
        File xml = new File(dir, "inv.xml");
        out = new PrintStream(xml);
        out.printf("<Investigation><DataFrame dataframe=\"%s\" rownameColumn=\"1\" name=\"A\">"
                + "<DataSet title=\"expr\" columns=\"2,3,4,5\"><Attribute key=\"Series\" values=\"a,a,b,b\"/>"
                + "<Attribute key=\"Time\" values=\"T0,T1,T0,T1\"/></DataSet></DataFrame></Investigation>%n", df.getPath());
        out.close();
        return xml;
    }

    /** The rows of each non-empty cluster, sorted, as strings, in a sorted order. */
    public static String clusters(int[][] clusters) {
        String[] ret = Arrays.stream(clusters).filter(c -> c.length > 0)
                .map(c -> Arrays.toString(Arrays.stream(c).sorted().toArray())).sorted().toArray(String[]::new);
        return Arrays.toString(ret);
    }

    public static final String THREE = clusters(new int[][]{range(0, 20), range(20, 40), range(40, 60)});

    /** Types the values into the algorithm's parameter fields, in order. */
    public static ClusterAlgorithm with(ClusterAlgorithm alg, String... values) {
        int i = 0;
        for (Component c : alg.getParameterPanel().getComponents()) {
            if (c instanceof JTextField) {
                ((JTextField) c).setText(values[i++]);
            }
        }
        return alg;
    }

    public static int[] range(int from, int to) {
        return java.util.stream.IntStream.range(from, to).toArray();
    }
}
