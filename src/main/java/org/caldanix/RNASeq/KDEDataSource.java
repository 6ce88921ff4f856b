/*
 * Reads comma-separated KDE tables into kdeMap, mapping each row key to one value per header
 * column, and answers lookups by key and column name. A key either holds a single row or is split
 * per stage as key_00, key_01 and so on, which getData reassembles into a stage vector. Time,
 * variance and precision lookups call getData with fixed key prefixes and the Mode column, and
 * withinRadius compares such vectors across keys.
 */
package org.caldanix.RNASeq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jdom2.Element;

public class KDEDataSource {

    String fileName;
    int nStages;
    String[] heads;

    public KDEDataSource(Element kde) throws Exception {
        this.fileName = kde.getAttributeValue("file");
        // The stages attribute is required and fixes the length of per-stage vectors for every
        // file read later.
        this.nStages = Integer.parseInt(kde.getAttributeValue("stages"));

        if (this.fileName != null) {
            readKDE(new File(this.fileName));
        }

    }

    public void addFeatures(Element kde) throws Exception {
        // Reads another file into the same map; heads is replaced by this file's header, so later
        // column lookups use it, and repeated keys take the new row.
        this.fileName = kde.getAttributeValue("file");

        if (this.fileName != null) {
            readKDE(new File(this.fileName));
        }
    }

    public List<String> withinRadius(String centerGene, double radius, int shift, String type, boolean invert) {
        ArrayList<String> ret = new ArrayList<String>();
        // Keeps keys whose squared distance to the center is strictly below radius squared. With
        // shift, center[i] is compared to test[i+shift], and pairs falling outside test are left
        // out. With invert, test is compared to the center mirrored about 100, so center 90 and
        // test 110 give d 0.
        double r2 = radius * radius;
        double[] center = getData(centerGene, type);
        for (String gene : this.kdeMap.keySet()) {
            double[] test = getData(gene, type);
            double sum = 0;
            for (int i = 0; i < center.length; i++) {
                int index = i + shift;
                if (index >= 0 && index < test.length) {
                    double d = 0.0;
                    if (invert) {
                        d = ((test[index] + center[i]) - 200);
                    } else {
                        d = test[index] - center[i];
                    }
                    sum += d * d;
                }
            }
            if (sum < r2) {
                ret.add(gene);
            }
        }

        return ret;
    }

    private void readKDE(File kdeFile) throws Exception {

        BufferedReader reader = new BufferedReader(new FileReader(kdeFile));
        heads = reader.readLine().split(",");
        // Column 0 is the row key, so each row holds one value per remaining header column.
        int nTypes = heads.length - 1;
        String line = reader.readLine();
        while (line != null) {
            String[] tokens = line.split(",");

            // Rows are skipped by key: the contains tests match anywhere in the key and the others
            // only at its end, so any key ending in mu is dropped.
            if (tokens[0].contains("lambda")) {
                line = reader.readLine();
                continue;
            }
            if (tokens[0].contains("tau")) {
                line = reader.readLine();
                continue;
            }
            if (tokens[0].contains("MeanStage")) {
                line = reader.readLine();
                continue;
            }
            if (tokens[0].contains("VarianceStage")) {
                line = reader.readLine();
                continue;
            }
            if (tokens[0].endsWith("Sigma")) {
                line = reader.readLine();
                continue;
            }
            if (tokens[0].endsWith("sigma2")) {
                line = reader.readLine();
                continue;
            }
            if (tokens[0].endsWith("B1")) {
                line = reader.readLine();
                continue;
            }
            if (tokens[0].endsWith("B2")) {
                line = reader.readLine();
                continue;
            }

            if (tokens[0].endsWith("mu")) {
                line = reader.readLine();
                continue;
            }
            if (tokens[0].endsWith("Initial")) {
                line = reader.readLine();
                continue;
            }

            if (tokens[0].endsWith("Terminal")) {
                line = reader.readLine();
                continue;
            }

            double[] data = new double[nTypes];
            for (int i = 0; i < nTypes; i++) {
                data[i] = Double.valueOf(tokens[i + 1]);
            }
            kdeMap.put(tokens[0], data);
            
            line = reader.readLine();
        }
        reader.close();
    }

    public double[] getData(String feature, String dataType) {

        int index = -1;
        // Column 0 is the key, so header position i maps to data index i-1; an unknown column
        // leaves index at -1.
        for (int i = 1; i < heads.length; i++) {
            if (heads[i].equals(dataType)) {
                index = i - 1;
                break;
            }
        }

        double[] data = kdeMap.get(feature);

        double[] ret;
        // With no exact key, per-stage keys are gathered, trying a two-digit suffix first, for
        // example Mean_E1_00 and then Mean_E1_0; a missing stage or unknown column leaves that
        // slot at zero because the exception is ignored.
        if (data == null) {
            ret = new double[nStages];
            for (int i = 0; i < nStages; i++) {
                String key = String.format("%s_%02d", feature, i);
                data = kdeMap.get(key);
                if (data == null) {
                    key = String.format("%s_%d", feature, i);
                    data = kdeMap.get(key);
                }
                try {
                    ret[i] = data[index];
                } catch (Exception exc) {
                }
            }
        } else {
            // An exact key gives a one-element array.
            ret = new double[1];
            ret[0] = data[index];
        }
        return ret;
    }

    public double[] getTimes(String experiment) {
        // Looks up Mean_ followed by the experiment name in the Mode column.
        return getData("Mean_" + experiment, "Mode");
    }

    public double[] getVariances(String experiment) {
        return getData("Variance_" + experiment, "Mode");
    }

    public double[] getPrecisions(String experiment) {
        return getData("Precision_" + experiment, "Mode");
    }

    public int getStages() {
        return this.nStages;
    }

    public Set<String> getAllFeatures() {
        return this.kdeMap.keySet();
    }

    public String getFileName() {
        return this.fileName;
    }

    HashMap<String, double[]> kdeMap = new HashMap<>();
}
