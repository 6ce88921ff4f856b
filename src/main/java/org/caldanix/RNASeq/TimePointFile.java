package org.caldanix.RNASeq;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Set;

import org.jdom2.Element;

/**
 * One sample of an experiment, from a File element such as
 * &lt;File file="s1.csv" time="30" column="1"/&gt;: the sample time and a file of rows holding
 * the feature in column 0 and its value in the given column (default 1). The separator comes from
 * the extension as in ExperimentDataSource. Rows whose feature is not in the list (when there is
 * one) or whose value is "NA" are skipped.
 */
public class TimePointFile {

    String file;
    double time;
    int column = 1;
    Set<String> features;

    public TimePointFile(Element ele, Set<String> features) throws Exception {
        this.file = ele.getAttributeValue("file");
        this.time = Double.valueOf(ele.getAttributeValue("time"));
        String colStr = ele.getAttributeValue("column");
        if (colStr != null) {
            column = Integer.parseInt(colStr);
        }
        this.features = features;
    }

    public double getSampleTime() {
        return time;
    }

    /**
     * Puts each feature's value at position index of its array in dataMap, making an array of
     * length nTimes for a feature not yet in the map.
     */
    public void readData(HashMap<String, double[]> dataMap, int index, int nTimes) throws Exception {
        String sep = ExperimentDataSource.separator(file);
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = reader.readLine();
        while (line != null) {
            String[] tokens = line.split(sep);
            if ((features == null || features.isEmpty() || features.contains(tokens[0])) && !tokens[column].equals("NA")) {
                double[] data = dataMap.get(tokens[0]);
                if (data == null) {
                    data = new double[nTimes];
                    dataMap.put(tokens[0], data);
                }
                data[index] = Double.parseDouble(tokens[column]);
            }
            line = reader.readLine();
        }
        reader.close();
    }
}
