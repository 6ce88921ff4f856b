/*
 * Reads a comma-separated expression table whose first row names cell types and whose later rows
 * hold a gene ID followed by one numeric value per column. Each reader opens the file, skips or
 * splits the header, and builds a TreeMap from gene key to value array. Rows are chosen by a
 * WormBase ID set, by names mapped through a ModelFromGFF, or as all genes that are not dead.
 * Helpers turn a row into a short label of standout cell types, scale rows to unit length, show
 * the abbreviation legend and write a thresholded copy of the table.
 */
package org.caldanix.singlecell.L2;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.math3.stat.StatUtils;
import org.caldanix.gene.model.DeadGenes;
import org.caldanix.gene.model.ModelFromGFF;
import org.caldanix.tfs.AllTFs;

// provides access to a file with cell type gene expression data
public class CellTypeGeneExp {
    File csv;
    
    /**
     * Maps full cell type names, matched exactly and case-sensitively, to two-letter
     * abbreviations. All abbreviations are distinct, so the legend's inversion keeps every entry.
     */
    static final TreeMap<String,String> abbrMap;
    static {
        abbrMap = new TreeMap<>();
        abbrMap.put("Canal associated neurons","Ca");
        abbrMap.put("Germline","Ge");
        abbrMap.put("Ciliated sensory neurons","Ci");
        abbrMap.put("Rectum","Re");
        abbrMap.put("Intestine","In");
        abbrMap.put("Am/PH sheath cells","Am");
        abbrMap.put("Excretory cells","Ex");
        abbrMap.put("flp-1(+) interneurons","fl");
        abbrMap.put("Other interneurons","Ot");
        abbrMap.put("Vulval precursors","Vu");
        abbrMap.put("Somatic gonad precursors","So");
        abbrMap.put("Pharyngeal muscle","PM");
        abbrMap.put("Pharyngeal gland","PG");
        abbrMap.put("Body wall muscle","Bd");
        abbrMap.put("Intestinal/rectal muscle","IR");
        abbrMap.put("Dopaminergic neurons","Do");
        abbrMap.put("Non-seam hypodermis","No");
        abbrMap.put("Touch receptor neurons","To");
        abbrMap.put("Cholinergic neurons","Ch");
        abbrMap.put("Coelomocytes","Co");
        abbrMap.put("Pharyngeal epithelia","PE");
        abbrMap.put("Distal tip cells","Ds");
        abbrMap.put("Sex myoblasts","Sx");
        abbrMap.put("Seam cells","Se");
        abbrMap.put("Socket cells","Sk");
        abbrMap.put("GABAergic neurons","GA");
        abbrMap.put("Pharyngeal neurons","PN");
        abbrMap.put("Oxygen sensory neurons","Ox");
    }
    
    public CellTypeGeneExp(File csv) {
        this.csv = csv;
    }
    
    /**
     * Labels the cell types whose value lies more than one sample standard deviation above the
     * mean, joined by "/" from highest to lowest, and abrs must line up index by index with x.
     * Example: x = {0,0,0,10} gives mean 2.5, variance (3*6.25+56.25)/3 = 25 and sd 5. Only 10 -
     * 2.5 = 7.5 exceeds 5, so the result is abrs[3].
     */
    public static String briefDesc(double[] x, String[] abrs) {
        String ret = null;

        double mu = StatUtils.mean(x);
        // A zero or negative mean, or the NaN mean of an empty array, returns null.
        if (mu > 0) {
            double sd = Math.sqrt(StatUtils.variance(x,mu));
            
            TreeMap<Double,String> labelsMap = new TreeMap<>();
            for (int i=0; i < x.length; i++) {
                if (x[i] - mu > sd) {
                    // Values are the keys, so two standout columns with equal values keep only the
                    // later label.
                    labelsMap.put(x[i],abrs[i]);
                }
            }
            if (!labelsMap.isEmpty()) {
                ArrayList<String> labels = new ArrayList<>();
                // print in descending order 
                for (String label : labelsMap.descendingMap().values()){
                    labels.add(label);
                }
                StringBuilder builder = new StringBuilder();
                builder.append(labels.get(0));
                for (int i=1; i < labels.size(); i++) {
                    builder.append("/");
                    builder.append(labels.get(i));
                }
                ret = builder.toString();
            }
        }
        return ret;
    }
    
    public static String getAbbr(String name) {
        return abbrMap.get(name);
    }
    
    public String[] getCellTypes() throws Exception {
        return getCellTypes(csv);
    }
    
    /**
     * Replaces each header field in place by its abbreviation, and a field not found in abbrMap
     * becomes null.
     */
    public static String[] getCellTypeAbbrs(File file) throws Exception {
        String[] ret = getCellTypes(file);
        for (int i=0; i < ret.length; i++) {
            ret[i] = getAbbr(ret[i]);
        }
        return ret;
    }
    
    /**
     * Splits only the first line. An empty file makes readLine return null, and split then throws
     * NullPointerException.
     */
    public static String[] getCellTypes(File file) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = reader.readLine();
        String[] ret = line.split(",");
        reader.close();
        return ret;
    }
    
    public TreeMap<String,double[]> getWBGeneExpression(String[] wbGenes) throws Exception {
        return getWBGeneExpression(wbGenes,csv);
    }
    
    /**
     * The second readLine skips the header, and only rows whose first field is in wbGenes are
     * parsed. A later duplicate row replaces an earlier one, and a non-numeric field throws
     * NumberFormatException. Because String.split drops trailing empty fields, a row ending in
     * blanks yields a shorter array.
     */
    public static TreeMap<String,double[]> getWBGeneExpression(String[] wbGenes, File file) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = reader.readLine();
        TreeSet<String> wbGeneSet = new TreeSet<>();
        for (String wbGene : wbGenes) {
            wbGeneSet.add(wbGene);
        }
           
        TreeMap<String,double[]> map = new TreeMap<>();
        line = reader.readLine();
        while (line != null) {
            String[] tokens = line.split(",");
            if (wbGeneSet.contains(tokens[0])) {
                double[] x = new double[tokens.length-1];
                for (int c=1; c < tokens.length; c++) {
                    x[c-1] = Double.valueOf(tokens[c]);
                }
                map.put(tokens[0], x);
            }
            line = reader.readLine();
        }
        reader.close();
        return map;
    }
    
    /**
     * Returns null when the gene has no WormBase ID in gff3 or no row in the file.
     */
    public static double[] getGeneExpression(String gene, File ssfile, ModelFromGFF gff3) throws Exception {
        String[] geneArray = new String[1];
        geneArray[0] = gene;
        TreeMap<String,double[]> map =  getGeneExpression(geneArray,ssfile,gff3);
        return map.get(gene);
    }

    
    public static TreeMap<String,double[]> getGeneExpression(String[] genes, File ssfile, ModelFromGFF gff3) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(ssfile));
        String line = reader.readLine();

        // make an inverse map 
        TreeMap<String,String> geneMap = new TreeMap<>();
        // Keying by WormBase ID needs one lookup per row. Genes without an ID are dropped, and
        // when two names share an ID, only the later name is kept as the result key.
        for (String gene : genes) {
            String wbGene = gff3.getWBGene(gene);
            if (wbGene != null) {
                geneMap.put(wbGene, gene);
            }
        }
        
        TreeMap<String,double[]> map = new TreeMap<>();
        line = reader.readLine();
        while (line != null) {
            String[] tokens = line.split(",");
            String wbGene = tokens[0];
            String genename = geneMap.get(wbGene);
            if (genename != null) {
                double[] x = new double[tokens.length-1];
                for (int c=1; c < tokens.length; c++) {
                    x[c-1] = Double.valueOf(tokens[c]);
                }
                map.put(genename, x);
            }
            line = reader.readLine();
        }
        reader.close();
        return map;
    }
    
    public static TreeMap<String, double[]> getAllGeneExpression(File ssfile, ModelFromGFF gff3) throws Exception {
        return getAllGeneExpression(ssfile,gff3,1);
    }

    /**
     * Keeps rows whose ID DeadGenes does not report as dead and for which gff3.geneNameTriplet
     * returns an array. Each row is keyed by that array's element at index, and the two-argument
     * form uses index 1. Rows mapping to the same key overwrite each other.
     */
    public static TreeMap<String, double[]> getAllGeneExpression(File ssfile, ModelFromGFF gff3, int index) throws Exception {
        DeadGenes dead = new DeadGenes();
        BufferedReader reader = new BufferedReader(new FileReader(ssfile));
        String line = reader.readLine();
        
        TreeMap<String,double[]> map = new TreeMap<>();
        line = reader.readLine();
        while (line != null) {
            String[] tokens = line.split(",");
            String wbGene = tokens[0];
            if (!dead.isDead(wbGene)) {
                String[] geneIDs = gff3.geneNameTriplet(wbGene);
                if (geneIDs != null) {
                    double[] x = new double[tokens.length-1];
                    for (int c=1; c < tokens.length; c++) {
                        x[c-1] = Double.valueOf(tokens[c]);
                    }
                    map.put(geneIDs[index], x);
                }
            }
            line = reader.readLine();
        }
        reader.close();
        return map;
    }
    
    
    /**
     * Scales each array in place to Euclidean length one and returns the same map. {3,4} has
     * length 5 and becomes {0.6,0.8}, while an all-zero row is left unchanged so no division by
     * zero occurs.
     */
    public static TreeMap<String,double[]> normalizeToLengthOne(TreeMap<String,double[]> m) {
        for (double[] vs : m.values()) {
            double sum = 0;
            for (int c=0; c < vs.length; c++) {
              sum += vs[c]*vs[c];
            }
            sum = Math.sqrt(sum);
            if (sum > 0) {
                for (int c=0; c < vs.length; c++) {
                    vs[c] /= sum;
                }
            }
        }
       return m;
    }
    
    /**
     * Returns unit-length rows for every ID AllTFs lists that also appears in the file.
     */
    public static TreeMap<String,double[]> lengthOneTFs(File file) throws Exception {
        CellTypeGeneExp exp = new CellTypeGeneExp(file);
        AllTFs all = new AllTFs();
        String[] wbGenes = all.asWBGene().toArray(new String[0]);
        return normalizeToLengthOne(exp.getWBGeneExpression(wbGenes));
    }
  
    
    public static JPanel getLegendPanel() {
        JPanel ret = new JPanel();
        ret.setLayout(new BorderLayout());
        
        // Inverting the map sorts the list by abbreviation, and String order puts uppercase first,
        // so "fl" comes last.
        TreeMap<String,String> abbr = new TreeMap<>();
        for (Map.Entry e : abbrMap.entrySet()) {
            abbr.put((String) e.getValue(), (String) e.getKey());
        }
        DefaultListModel model = new DefaultListModel<>();
        for (String key : abbr.keySet()) {
            // Each entry reads as the abbreviation, a dash and the full name, e.g. "Ca - Canal
            // associated neurons".
            model.addElement(String.format("%s - %s",key,abbr.get(key)));
        }
        JList jList = new JList<>(model);
        JScrollPane scroll = new JScrollPane(jList);
        ret.add(scroll,BorderLayout.CENTER);
        return ret;
    }

    /**
     * Copies the header unchanged, then writes each gene that has at least one value >= thresh.
     * The first column holds element 2 of geneNameTriplet rather than the file's own ID, and rows
     * come out sorted by that key.
     */
    public static void filterByValue(double thresh, File ssfile, ModelFromGFF gff3, File outFile) throws Exception {
        String[] cellTypes = getCellTypes(ssfile);
        PrintStream stream = new PrintStream(outFile);
        stream.print(cellTypes[0]);
        for (int i=1; i<cellTypes.length; i++) {
            stream.printf(",%s",cellTypes[i]);
        }
        stream.println();
        
        TreeMap<String, double[]> allGenes = CellTypeGeneExp.getAllGeneExpression(ssfile, gff3, 2);
        for (String wbGene : allGenes.keySet()) {
            // One qualifying value is enough, so the scan stops at the first.
            boolean retain = false;
            double[] values = allGenes.get(wbGene);
            for (double value : values) {
                if (value >= thresh) {
                    retain = true;
                    break;
                }
            }
            if (retain) {
                stream.print(wbGene);
                for (int i=0; i < values.length; i++) {
                    stream.printf(",%s",Double.toString(values[i]));
                }
                stream.println();
            }
          }
        stream.close();
    }
    
    /**
     * Runs filterByValue with threshold 20.0 on fixed input, annotation and output files.
     */
    public static void main(String[] args) throws Exception {
        ModelFromGFF gff3 = new ModelFromGFF(new File("/net/labshare/vol9/References/WS260/c_elegans.PRJNA13758.WS260.annotations.WormBase.gff3"));
        File in = new File("/net/labshare/vol2/home/researcher/SingleCell_L2_GenesByCellTypes_TPM.csv");
        File out = new File("/net/labshare/vol2/home/researcher/SingleCell_L2_GenesByCellTypes_TPM_20.0.csv");
        filterByValue(20.0, in, gff3, out);
        
    }
}
