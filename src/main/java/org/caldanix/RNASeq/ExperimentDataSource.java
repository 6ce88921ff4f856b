/*
 * Holds one experiment's series, one value per sample time for each feature name. The constructor
 * picks one of three sources: a table whose header gives the times, a count file whose columns the
 * XML picks, or per-time-point File elements. When the XML gives Times but no file, dataMap stays
 * null and getData and getFeatureData query the database on each call instead.
 * getNormalizedFeatureData rescales a stored or queried series for callers.
 */
package org.caldanix.RNASeq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.StatUtils;
import org.jdom2.Element;
import org.caldanix.db.MySql;

public class ExperimentDataSource {

    // the first line of the file contains experimental times
    // following lines contain gene names and then data for each time
    public ExperimentDataSource(File file) throws Exception {
        // The header's first token is a label and is skipped, so "gene 0 2 4" gives times {0,2,4};
        // splitting is per single separator, so two separators in a row yield an empty token that
        // Double.valueOf rejects.
        this.name = file.getName();

        this.dataMap = new HashMap<>();

        BufferedReader reader = new BufferedReader(new FileReader(file));
        String[] headers = reader.readLine().split("\t|,| ");
        this.times = new double[headers.length - 1];
        for (int i = 0; i < times.length; i++) {
            times[i] = Double.valueOf(headers[i + 1]);
        }

        String line = reader.readLine();
        while (line != null) {
            // Each row is a name followed by its values; a repeated name keeps its last row, and
            // row lengths are not checked against the header.
            String[] tokens = line.split("\t|,| ");
            double[] data = new double[tokens.length - 1];
            for (int i = 0; i < data.length; i++) {
                data[i] = Double.valueOf(tokens[i + 1]);
            }
            dataMap.put(tokens[0], data);
            line = reader.readLine();
        }
        reader.close();

        // The feature set is the live key view of dataMap.
        this.features = dataMap.keySet();
    }

    public ExperimentDataSource(Element experiment, Set<String> features, String fileGlobal) throws Exception {

        this.features = features;

        // see if there is a file for expression counts
        String file = fileGlobal;
        // The Experiment's own file attribute overrides the shared file from the root.
        String fileAtt = experiment.getAttributeValue("file");
        if (fileAtt != null) {
            file = fileAtt;
        }

        this.name = experiment.getAttributeValue("name");

        this.timesStr = experiment.getChildText("Times");

        // For example, "0, 2.5" gives {0.0, 2.5}. Without Times the File elements give the times.
        String[] tokens = new String[0];
        if (this.timesStr != null) {
            tokens = this.timesStr.split(",");
        }
        this.times = new double[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            times[i] = Double.valueOf(tokens[i].trim());
        }

        String featureClassName = experiment.getAttributeValue("featureClass");
        Feature feature = null;
        if (featureClassName != null) {
            // featureClass must name a Feature implementation with a public no-argument
            // constructor; it decides the key each row is stored under.
            Class featureClass = Class.forName(featureClassName);
            feature = (Feature) featureClass.newInstance();
        }

        if (file != null) {
            // A Columns element is needed here; each listed index is shifted by offset, so offset
            // 2 with "1,3" reads tokens 3 and 5.
            Element colEle = experiment.getChild("Columns");
            String offsetStr = colEle.getAttributeValue("offset");
            int offset = 0;
            if (offsetStr != null) {
                offset = Integer.valueOf(offsetStr);
            }
            String[] colStr = experiment.getChildText("Columns").split(",");
            int[] columns = new int[colStr.length];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = offset + Integer.parseInt(colStr[i].trim());
            }

            this.dataMap = new HashMap<>();

            String sep = separator(file);

            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            while (line != null) {
                tokens = line.split(sep);
                String featureName = tokens[0];
                if (feature != null) {
                    featureName = feature.getName(tokens);
                }
                // The filter tests the first token, while the row is stored under the name from
                // featureClass, so the two can differ; a null or empty feature set keeps every
                // row.
                if (features == null || features.isEmpty() || features.contains(tokens[0]) ) {
                    double[] data = new double[columns.length];
                    boolean skip = false;
                    for (int i = 0; i < columns.length; i++) {
                        // One NA in any chosen column drops the whole row rather than storing a
                        // partial series.
                        if (tokens[columns[i]].equals("NA")) {
                            skip = true;
                            break;
                        }
                        data[i] = Double.parseDouble(tokens[columns[i]]);
                    }
                    if (!skip) {
                        dataMap.put(featureName, data);
                    }
                }
                line = reader.readLine();
            }
            reader.close();
            
            // From here on the feature set is what was actually read, not the set passed in.
            this.features = dataMap.keySet();
               
        } else if (times.length == 0) {
            // Times come from the File elements in document order, and each TimePointFile is given
            // the shared map, its index and the number of files.
            List<Element> fileEleList = experiment.getChildren("File");
            ArrayList<TimePointFile> timePointFileList = new ArrayList<>();
            for (Element fileEle : fileEleList) {
                timePointFileList.add(new TimePointFile(fileEle, features));
            }

            times = new double[timePointFileList.size()];
            this.dataMap = new HashMap<>();
            for (int i = 0; i < times.length; i++) {
                TimePointFile timePointFile = timePointFileList.get(i);
                times[i] = timePointFile.getSampleTime();
                timePointFile.readData(dataMap, i, times.length);
            }
            this.features = dataMap.keySet();
        }
    }

    public double[] getData(String transcript) throws Exception {
        // A null dataMap means Times was given without a file; the Times text becomes the IN list,
        // and rows arrive ordered by time.
        if (dataMap == null) {
            // retrieve data from the database
            String sql = String.format("Select * from RnaSeq where Experiment=? and Gene=? and ExpTime in (%s) order by ExpTime", this.timesStr);
            PreparedStatement state = MySql.getMySql().getStatement(sql);
            state.setString(1, this.name);
            state.setString(2, transcript);
            ResultSet rs = state.executeQuery();
            // Sized to the times, so fewer rows leave trailing zeros and more rows than times
            // overflow the array.
            double[] data = new double[this.times.length];
            int i = 0;
            while (rs.next()) {
                data[i] = rs.getDouble("Expression");
                i += 1;
            }
            return data;
        } else {
            return dataMap.get(transcript);
        }
    }

    public double[] getNormalizedFeatureData(String feature, double mean, double sd) throws Exception {
        // Works on a copy so the stored series stays unchanged; for example {1,3} with mean 100
        // and sd 10 has m 2 and s about 1.414, giving about {92.93, 107.07}.
        double[] data = getFeatureData(feature).clone();

        double m = StatUtils.mean(data);
        double s = Math.sqrt(StatUtils.variance(data, m));
        // A zero mean or zero spread yields samples from the shared N(100, 0.1) instead of real
        // values, and any NaN result ends the process.
        if (m == 0 || s == 0) {
            // cant compute mean and sd, set the values to random gaussian samples
            for (int i = 0; i < data.length; i++) {
                data[i] = gaussian.sample();
            }
        } else {
            for (int i = 0; i < data.length; i++) {
                data[i] = sd * ((data[i] - m) /s) + mean;
                if (Double.isNaN(data[i])) {
                    System.out.println("exp data not a number");
                    System.exit(1);
                }
            }
        }

        return data;
    }

    public double[] getFeatureData(String feature) throws Exception {
        if (dataMap == null) {
            String sql = String.format("Select * from DCPM where Experiment=? and Feature=? and Time in (%s) order by Time", this.timesStr);
            PreparedStatement state = MySql.getMySql().getStatement(sql);
            state.setString(1, this.name);
            state.setString(2, feature);
            ResultSet rs = state.executeQuery();
            // Stays null when no rows match, which allFeatureData and printUsableFeatures treat as
            // a missing feature.
            double[] data = null;
            int i = 0;
            while (rs.next()) {
                if (data == null) {
                    data = new double[this.times.length];
                }
                data[i] = rs.getDouble("DCPM");
                i += 1;
            }
            rs.close();

            return data;
        } else {
            return this.dataMap.get(feature);
        }
    }

    public String getName() {
        return name;
    }

    public double[] getTimes() {
        return times;
    }

    public HashMap<String, double[]> getDataMap() {
        return this.dataMap;
    }

    public Set<String> getFeatures() throws Exception {
        return this.features;
    }

    /**
     * Shared by all instances, with mean 100 and standard deviation 0.1.
     */
    static NormalDistribution gaussian = new NormalDistribution(100.0, 0.1);
    String name;
    String timesStr;
    double[] times;
    HashMap<String, double[]> dataMap = null;
    Set<String> features;

    /**
     * .tab gives a tab, .csv a comma and any other name a single space.
     */
    static String separator(String file) {
        String sep = " ";
        if (file.endsWith(".tab")) {
            sep = "\t";
        } else if (file.endsWith(".csv")) {
            sep = ",";
        }
        return sep;
    }
}
