/*
 * Gathers expression series for many experiments behind one lookup keyed by experiment name. Most
 * setups come from an XML root: fromElement reads an optional feature list, transcript or gene
 * files and KDE files, then builds one ExperimentDataSource per Experiment element, handing each
 * the feature set and shared data file settled so far. Accessors route each request to the
 * matching experiment or to the KDE source, and the pooled methods concatenate series across
 * experiments. featureList is shared state: later XML sections replace it, getFeatures fills it
 * lazily and setFeatureListFile overwrites it.
 */
package org.caldanix.RNASeq;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.math3.stat.StatUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.caldanix.db.MySql;

public class DataSource {

    // args[0] is a directory, the remaining args are experiment files in it
    public DataSource(String[] args) throws Exception {
        // Each experiment is keyed by its file name as given rather than by its path, and a
        // repeated name keeps the last file read.
        expSources = new HashMap<>();
        String dir = args[0];
        for (int i = 1; i < args.length; i++) {
            ExperimentDataSource expSource = new ExperimentDataSource(new File(dir, args[i]));
            expSources.put(args[i], expSource);
        }
    }

    public DataSource(File dir, String[] exps) throws Exception {
        expSources = new HashMap<>();
        for (int i = 0; i < exps.length; i++) {
            ExperimentDataSource expSource = new ExperimentDataSource(new File(dir, exps[i]));
            expSources.put(exps[i], expSource);
        }
    }

    /**
     * Standardizes the series using the sample standard deviation (n-1). For example, {1,2,3}
     * gives mu 2, sig 1 and {-1,0,1}. A constant series gives sig 0, and every value becomes NaN.
     * The values are written into a copy, so the experiment's own data stays as loaded.
     */
    public double[] getZScoreData(String filename, String feature) throws Exception {
        double[] d = getExpFeatureData(filename, feature).clone();
        double mu = StatUtils.mean(d);
        double sig = Math.sqrt(StatUtils.variance(d, mu));
        for (int i = 0; i < d.length; i++) {
            d[i] = (d[i] - mu) / sig;
        }
        return d;
    }

    /**
     * expSources stays null here, so setXMLFile must run before any experiment lookup.
     */
    public DataSource() {
    }

    public DataSource(String xmlFile) throws Exception {
        this(xmlFile, null);
    }

    public DataSource(String xmlFile, String globalDataFile) throws Exception {
        parseXML(xmlFile, globalDataFile);
    }

    public DataSource(Element root) throws Exception {
        fromElement(root, null);
    }

    private void parseXML(String xmlFile, String globalDataFile) throws Exception {
        SAXBuilder saxBuilder = new SAXBuilder();
        Document doc = saxBuilder.build(new File(xmlFile));
        Element root = doc.getRootElement();
        fromElement(root, globalDataFile);
    }

    public double[] getNormalizedFeatureData(String experiment, String feature) throws Exception {
        // These defaults rescale the feature to mean 100 and sd 10, unless ExperimentDataSource
        // falls back to random samples.
        return getNormalizedFeatureData(experiment, feature, 100, 10);
    }

    public double[] getNormalizedFeatureData(String experiment, String feature, double mean, double sd) throws Exception {
        return expSources.get(experiment).getNormalizedFeatureData(feature, mean, sd);
    }

    private void fromElement(Element root, String globalDataFile) throws Exception {
        // A file attribute on the root replaces the passed globalDataFile, and the result becomes
        // the default count file for every Experiment element below.
        String rootFile = root.getAttributeValue("file");
        String pcaStr = root.getAttributeValue("PCA");
        if (pcaStr != null) {
            this.pca = Double.valueOf(pcaStr);
        }
        if (rootFile != null) {
            globalDataFile = rootFile;
        }

        // Cleared so that a later setXMLFile parse with no Features, Transcripts or Genes section
        // leaves getFeatures to rebuild the list from the new experiments.
        this.featureList = null;

        Element featuresEle = root.getChild("Features");
        if (featuresEle != null) {
            featureSource = new FeaturesDataSource(featuresEle);
            featureList = featureSource.getFeatures();
        }

        // Transcripts and Genes each replace featureList with the live key view of geneNames, so
        // whichever of Features, Transcripts and Genes comes last wins, and the list grows with
        // every name read.
        Element transEle = root.getChild("Transcripts");
        if (transEle != null) {
            File transFile = new File(transEle.getAttributeValue("file"));
            BufferedReader reader = new BufferedReader(new FileReader(transFile));
            String trans = reader.readLine();
            while (trans != null) {
                // For example "T1,GeneA,coding" maps T1 to GeneA, records coding as its type and
                // adds coding to types, while a line of just "T1" maps T1 to null.
                String[] tokens = trans.split(",");
                if (tokens.length >= 1) {
                    this.geneNames.put(tokens[0], null);
                }
                if (tokens.length >= 2) {
                    this.geneNames.put(tokens[0], tokens[1]);
                }
                if (tokens.length >= 3) {
                    this.geneTypes.put(tokens[0], tokens[2]);
                    this.types.add(tokens[2]);
                }
                trans = reader.readLine();
            }
            reader.close();
            featureList = geneNames.keySet();
        }

        Element genesEle = root.getChild("Genes");
        if (genesEle != null) {
            File genesFile = new File(genesEle.getAttributeValue("file"));
            BufferedReader reader = new BufferedReader(new FileReader(genesFile));
            String gene = reader.readLine();
            // Each line is a bare name, so a name already read from the Transcripts file has its
            // gene name reset to null.
            while (gene != null) {
                this.geneNames.put(gene, null);
                gene = reader.readLine();
            }
            reader.close();
            featureList = geneNames.keySet();
        }

        List<Element> kdes = root.getChildren("KDE");
        // The first KDE element creates the source and fixes the stage count; later ones only add
        // rows from their files.
        for (Element kdeEle : kdes) {
            if (kdeSource == null) {
                kdeSource = new KDEDataSource(kdeEle);
            } else {
                kdeSource.addFeatures(kdeEle);
            }
        }

        List<Element> exps = root.getChildren("Experiment");
        // Experiments are built last so that each sees the final feature set; they are keyed by
        // their name attribute, and a repeated name keeps the last one.
        expSources = new HashMap<>();
        for (Element expEle : exps) {
            ExperimentDataSource source = new ExperimentDataSource(expEle, featureList, globalDataFile);
            expSources.put(source.getName(), source);
        }
    }

    public double[] getKDEData(String transcript, String type) {
        if (kdeSource == null) {
            return null;
        }
        return kdeSource.getData(transcript, type);
    }

    public double[] getExpData(String experiment, String transcript) throws Exception {
        return expSources.get(experiment).getData(transcript);
    }

    /**
     * Returns null when the experiment has no series for the feature; an unknown experiment name
     * throws a NullPointerException.
     */
    public double[] getExpFeatureData(String experiment, String feature) throws Exception {
        ExperimentDataSource expDataSource = expSources.get(experiment);
        return expDataSource.getFeatureData(feature);
    }

    public Set<String> getTranscriptList() {
        return this.geneNames.keySet();
    }

    public String getGeneName(String transcript) {
        return this.geneNames.get(transcript);
    }

    public String[] getExperiments() {
        return expSources.keySet().toArray(new String[0]);
    }

    public double[] getKDETimes(String experiment) {
        return kdeSource.getTimes(experiment);
    }

    public double[] getExperimentTimes(String experiment) {
        return expSources.get(experiment).getTimes();
    }

    /**
     * Pools every experiment's series, so experiments with more time points weigh more in the
     * mean.
     */
    public double overallMean(String transcript) throws Exception {

        return StatUtils.mean(allData(transcript));
    }

    /**
     * Takes the mean from the caller, for example overallMean(transcript); the variance divides by
     * n-1 around that mean.
     */
    public double overallSD(String transcript, double mu) throws Exception {

        return Math.sqrt(StatUtils.variance(allData(transcript), mu));
    }

    public double[] allData(String transcript) throws Exception {
        // Series are appended in the iteration order of the experiment HashMap, so positions do
        // not follow any fixed experiment order.
        ArrayList<Double> temp = new ArrayList<Double>();
        for (String experiment : getExperiments()) {
            double[] data = getExpData(experiment, transcript);
            for (double d : data) {
                temp.add(d);
            }
        }
        double[] data = new double[temp.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = temp.get(i);
        }

        return data;
    }

    public double[] allFeatureData(String feature) throws Exception {
        ArrayList<Double> temp = new ArrayList<Double>();
        for (String experiment : getExperiments()) {
            double[] data = getExpFeatureData(experiment, feature);
            // Experiments lacking the feature are reported on stdout and left out, so the result
            // can be shorter than the sum of all series.
            if (data == null) {
                System.out.printf("Not found: %s\n", feature);
                continue;
            }
            for (double d : data) {
                temp.add(d);
            }
        }
        double[] data = new double[temp.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = temp.get(i);
        }

        return data;
    }

    public ExperimentDataSource getExperimentSource(String exp) {
        return expSources.get(exp);
    }

    public KDEDataSource getKDESource() {
        return kdeSource;
    }

    public String getTranscriptType(String trans) {
        return this.geneTypes.get(trans);
    }

    public String[] getAllTranscriptTypes() {
        return this.types.toArray(new String[0]);
    }

    public void setColors(HashMap<String, Color> colors) {
        this.colors = colors;
    }

    public HashMap<String, Color> getColors() {
        return this.colors;
    }

    public Set<String> getFeatures() throws Exception {
        // Built on first call as the sorted union of each experiment's features and kept until the
        // next XML parse resets it.
        if (this.featureList == null) {
            featureList = new TreeSet<>();
            Iterator<ExperimentDataSource> iter = this.expSources.values().iterator();
            while (iter.hasNext()) {
                ExperimentDataSource ds = iter.next();
                Set<String> features = ds.getFeatures();
                featureList.addAll(features);
            }
        }
        return this.featureList;
    }

    public Set<String> getFeatures(String startsWith) throws Exception {
        TreeSet<String> ret = new TreeSet<>();
        // Reads names from the database rather than from the loaded experiments; the prefix goes
        // through LIKE, so % or _ in it act as wildcards.
        PreparedStatement state = MySql.getMySql().getStatement("Select distinct Feature from DCPM where Feature like ?");
        state.setString(1, startsWith + "%");
        ResultSet rs = state.executeQuery();
        while (rs.next()) {
            ret.add(rs.getString("Feature"));
        }

        return ret;
    }

    public void printUsableFeatures(PrintStream writer) throws Exception {
        // A feature is printed only if every experiment has a series for it and each series has at
        // least one value above zero. For example series {0,3} and {1,0} print
        // "F,0.000000,3.000000,1.000000,0.000000", while {0,3} and {0,0} print nothing.
        Set<String> features = getFeatures();
        String[] experiments = getExperiments();
        for (String feature : features) {
            boolean featureUsable = true;
            ArrayList<Double> featureData = new ArrayList<>();

            for (String experiment : experiments) {
                boolean expUsable = false;
                ExperimentDataSource expDataSource = this.getExperimentSource(experiment);
                double[] expFeatureData = expDataSource.getFeatureData(feature);
                if (expFeatureData == null) {
                    featureUsable = false;
                    break;
                }
                else {  // now go through time points and see if at least one is non zero
                    for (double d : expFeatureData) {
                        featureData.add(d);
                        if (d > 0) expUsable = true;
                    }
                    if (!expUsable) {
                        featureUsable = false;
                        break;
                    }
                }
            }
            if (featureUsable) {
                writer.printf("%s",feature);
                for (Double d : featureData) {
                    writer.printf(",%f",d);
                }
                writer.println();
            }
        }
    }

    public void setXMLFile(String xml) throws Exception {
        // Replaces the experiments and feature list, but geneNames, geneTypes, types and any
        // earlier KDE source are kept and added to.
        this.xml = xml;
        parseXML(xml, null);
    }

    public void setFeatureListFile(String file) throws Exception {
        // Only getFeatures and later XML parses see the new list; experiments already built keep
        // the series they loaded.
        this.featureList = new TreeSet<>();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String feature = reader.readLine();
        while (feature != null) {
            featureList.add(feature);
            feature = reader.readLine();
        }
        reader.close();
    }

    public static void main(String[] args) throws Exception {
        DataSource ds = new DataSource(args[0]);
        ds.printUsableFeatures(System.out);
    }

    String xml = null;
    FeaturesDataSource featureSource;
    KDEDataSource kdeSource;
    /**
     * Keyed by the XML name attribute, or by file name in the directory constructors.
     */
    HashMap<String, ExperimentDataSource> expSources;
    /**
     * Transcript or gene name to its gene name, with null where none was given.
     */
    HashMap<String, String> geneNames = new HashMap<>();
    HashMap<String, String> geneTypes = new HashMap<>();
    TreeSet<String> types = new TreeSet<>();
    HashMap<String, Color> colors;
    /**
     * Null means not yet known, in which case getFeatures builds it; it can also be the live key
     * view of geneNames.
     */
    Set<String> featureList;
    Double pca = null;
}
