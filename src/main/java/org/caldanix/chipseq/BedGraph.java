package org.caldanix.chipseq;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Map;
import java.util.TreeMap;

/**
 * A bedGraph file (chrom, start, end, value; 0-based, end exclusive) held in memory.
 */
public class BedGraph {

    // chromosome -> interval start -> {end, value}
    TreeMap<String, TreeMap<Integer, double[]>> chromos = new TreeMap<>();

    public BedGraph(String path) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        String line = reader.readLine();
        while (line != null) {
            if (!line.isEmpty() && !line.startsWith("track") && !line.startsWith("browser") && !line.startsWith("#")) {
                String[] tokens = line.split("\\s+");
                TreeMap<Integer, double[]> map = chromos.get(tokens[0]);
                if (map == null) {
                    map = new TreeMap<>();
                    chromos.put(tokens[0], map);
                }
                map.put(Integer.valueOf(tokens[1]), new double[]{Integer.valueOf(tokens[2]), Double.valueOf(tokens[3])});
            }
            line = reader.readLine();
        }
        reader.close();
    }

    /**
     * Mean value per base over the 1-based, inclusive GFF positions start..end (0-based
     * [start - 1, end)); bases no interval covers count as 0. An unknown chromosome or an empty
     * range gives 0.
     */
    public double getAverage(String chrom, int start, int end) {
        start--;
        TreeMap<Integer, double[]> map = chromos.get(chrom);
        if (map == null || end <= start) {
            return 0.0;
        }
        Integer from = map.floorKey(start);
        if (from == null) {
            from = start;
        }
        double sum = 0.0;
        for (Map.Entry<Integer, double[]> e : map.subMap(from, true, end, false).entrySet()) {
            int s = Math.max(start, e.getKey());
            int t = Math.min(end, (int) e.getValue()[0]);
            if (t > s) {
                sum += (t - s) * e.getValue()[1];
            }
        }
        return sum / (end - start);
    }
}
