package org.caldanix.RNASeq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.jdom2.Element;

/**
 * This class can read in 1 or more KDE files that were created using lme4.
 * It merges the data from all the different samples into a single structure
 * that can be accessed by sample prefix or variable value
 *  
 *
 */
public class KdeFile {

    /**
     * default constructor
     */
    public KdeFile(){}
    
    /**
     * Constructor
     * @param file
     * @throws Exception
     */
    public KdeFile(String file) throws Exception {
        // The file name recorded here becomes this object's name.
        this.readFile(file);
    }
    
    /**
     * Constructor
     * @param ele
     * @throws Exception
     */
    public KdeFile(Element ele) throws Exception {
        // A null element or a missing "file" attribute leaves the map empty and the name null.
        if (ele!=null) {
            String file = ele.getAttributeValue("file");
            if (file != null) {
                this.readFile(file);
            }
        }
    }
    
    /**
     * 
     * @param kde  the name of the KDE file to read
     * @throws Exception
     */
    private void readFile(String kde) throws Exception {
        
        /*
         * Read KDE file.  It should include the header record.  The first token 
         * in each record should be the variable in the form prefix_index, where
         * the index reflects the position of the variables at the time the 
         * data mat was made.
         */
        File kdeFile = new File(kde);
        // Each read overwrites the name, so after several reads the name is that of the last file.
        name = kdeFile.getName();
        BufferedReader reader = new BufferedReader(new FileReader(kdeFile));
        String line = reader.readLine();  // header record
        // Header column i names the statistic in token i, and header column 0 is never used. A
        // record with more tokens than the header has columns throws
        // ArrayIndexOutOfBoundsException.
        String[] headers = line.split(",");
        line = reader.readLine();
        while (line != null) {
            String[] tokens = line.split(",");
            HashMap<String,Double> dataMap = new HashMap<String, Double>();  // will map Modes, Means, Sd's etc
            for (int i=1; i<tokens.length; i++) {
                // A token that is not a number throws NumberFormatException and stops the read.
                dataMap.put(headers[i], Double.valueOf(tokens[i]));
            }
            
            // A variable that appears again, in this file or a later one, replaces the earlier
            // record completely.
            map.put(tokens[0],dataMap);
            line = reader.readLine();
        }
        reader.close();
    }
    
    public String[] getVariables() {
        // The order comes from a HashMap and is not specified.
        return map.keySet().toArray(new String[0]);
    }
    
    /**
     * 
     * @param variable
     * @param type
     * @return
     */
    public Double getValue(String variable, String type) {
        // Returns null when the variable is unknown or has no column of that type.
        HashMap<String,Double> varMap = map.get(variable);
        if (varMap==null) {
            return null;
        }
        return varMap.get(type);
    }
    
    /**
     * Returns an array of values
     * @param prefix
     * @param type
     * @return
     */
    public double[] getValues(String prefix, String type) {
        ArrayList<Double> ret = new ArrayList<Double>();
        int i = 0;
        // Indexes are tried from 0 upward and stop at the first one that is missing. For example,
        // with x_0, x_1 and x_3 present, only two values come back for x.
        HashMap<String,Double> valueMap = map.get(String.format("%s_%d", prefix, i));
        while (valueMap != null) {
            ret.add(valueMap.get(type));
            i++;
            valueMap = map.get(String.format("%s_%d", prefix, i));
        }
        double[] retArray = new double[ret.size()];
        for (i=0; i<retArray.length; i++) {
            // Every variable found must hold the type, because unboxing a missing value throws
            // NullPointerException.
            retArray[i] = ret.get(i);
        }
        
        return retArray;
    }
    
    /**
     * Get the name of this KdeFile
     * @return
     */
    public String getName() {
        return name;
    }
    
    /**
     * Adds data from another KdeFile to this one
     * @param f
     */
    public void combine(KdeFile f) {
        // Variables with the same name are taken from f, and the name of this object is kept. The
        // inner maps are shared with f, not copied.
        map.putAll(f.map);
    }
    
    /**
     * These methods extract lists of prefixes based on the variables they include.
     * Each of the variables is of the form prefix_index.  So you can get all the 
     * prefixes in this KDE file that have _Mean in them
     * @param frag
     * @return 
     */
    public Set<String> getPrefixesExcluding(String frag) {
        TreeSet<String> ret = new TreeSet<String>();
        for (String var: map.keySet()) {
            // The fragment may match anywhere, including inside the prefix.
            if (!var.contains(frag)) {
                // Every variable must contain '_', or substring(0,-1) throws. The prefix runs to
                // the last underscore, so "a_b_3" gives "a_b".
                int index = var.lastIndexOf('_');
                String prefix = var.substring(0, index);
                ret.add(prefix);
            }
        }
        return ret;
    }
    
    /**
     * Returns the prefixes of variables that end with a given fragment
     * @param frag
     * @return
     */
    public Set<String> getPrefixesEndingWith(String frag) {
        TreeSet<String> ret = new TreeSet<String>();
        for (String var: map.keySet()) {
            if (var.endsWith(frag)) {
                int index = var.lastIndexOf('_');
                String prefix = var.substring(0, index);
                ret.add(prefix);
            }
        }
        return ret;
    }
    
    /**
     * Returns the variables (entire names) that contain a given fragment
     * @param frag
     * @return
     */
    public Set<String> getVariablesContaining(String frag) {
        TreeSet<String> ret = new TreeSet<String>();
        for (String var: map.keySet()) {
            if (var.contains(frag)) {
                ret.add(var);
            }
        }
        return ret;
    }
    
    /**
     * All the prefixes
     * @return
     */
    public Set<String> allPrefixes() {
        // TreeSet keeps prefixes sorted, which fixes the row order in asMatrix.
        TreeSet<String> ret = new TreeSet<String>();
        for (String var: map.keySet()) {
            int index = var.lastIndexOf('_');
            String prefix = var.substring(0, index);
            ret.add(prefix);
        }
        return ret;
    }
    
    /**
     * Return this KDE file as a matrix of modes with rows corresponding 
     * to prefixes and columns corresponding to variable indexes
     * 
     * @return
     */
    public RealMatrix asMatrix() {
        Array2DRowRealMatrix matrix = null;
        Set<String> prefixes = allPrefixes();
        int row = 0;
        for (String prefix : prefixes) {
            double[] dataRow = this.getValues(prefix, "Mode");
            if (matrix == null) {
                // The first prefix fixes the column count, and a later row of another length makes
                // setRow throw. With no prefixes the result is null.
                matrix = new Array2DRowRealMatrix(prefixes.size(),dataRow.length);
            }
            matrix.setRow(row,dataRow);
            row++;
        }
        return matrix;
    }

    /**
     * A hack to keep the parser happy
     * It can't cope with the fact that you can specify file as a single file or
     * as a list of files
     */
    public void setFile(Object f) throws Exception {
        if (f instanceof List<?>) {
            // Every element must be a String. All the files add to the same map.
            for (Object s : (List)f) {
                readFile((String)s);
            }
        }
        else {  // a single file
            readFile((String)f);
        }
    }

    String name;
    HashMap<String,HashMap<String,Double>> map = new HashMap<String, HashMap<String,Double>>();
}
