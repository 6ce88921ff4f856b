/*
 * Reads a tab-separated classpath resource line by line, either to pull out one column or to map a
 * name to the value in its first column. Each call reopens the resource, so nothing is cached
 * between calls. asWBGene, asGeneName and asSequenceName read columns 0, 1 and 2.
 */
package org.caldanix.tfs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TFResourceFile {
    
    String resourceFile;
    
    public TFResourceFile(String resourceFile) {
        this.resourceFile = resourceFile;
    }
    
    public List<String> asWBGene() throws Exception {
        return getToken(0);
    }
    
    public List<String> asGeneName() throws Exception {
        return getToken(1);
    }
    
    public List<String> asSequenceName() throws Exception {
        return getToken(2);
    }
    
    /**
     * Returns field index of every line in file order, duplicates included. A line with fewer than
     * index+1 fields throws ArrayIndexOutOfBoundsException. A resource that is not found gives a
     * null stream, and the call fails before any line is read.
     */
    public List<String> getToken(int index) throws Exception {
        ArrayList<String> ret = new ArrayList<String>();
        InputStream stream = this.getClass().getResourceAsStream(resourceFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        for (String line=reader.readLine(); line!=null; line=reader.readLine()) {
            String[] tokens = line.split("\t");
            ret.add(tokens[index]);
        }
        reader.close();
        return ret;
    }
    
    /**
     * Scans the lines in order and returns column 0 of the first line whose column 1 or column 2
     * equals gene exactly, case included. For example, the line "X\tabc\tY" maps both "abc" and
     * "Y" to "X". Returns null when no line matches.
     */
    public String getWBGene(String gene) throws Exception {
        InputStream stream = this.getClass().getResourceAsStream(resourceFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        for (String line=reader.readLine(); line!=null; line=reader.readLine()) {
            String[] tokens = line.split("\t");
            if (tokens[1].equals(gene) || tokens[2].equals(gene)) {
                return tokens[0];
            }
        }
        reader.close();
        return null;
    }
    public static void main(String[] args) throws Exception {
        TFResourceFile all = new TFResourceFile("/org/caldanix/tfs/allTFs.tsv");
        List<String> wbGene = all.asWBGene();
    }
}
