/*
 * Loads every line of the first file into a key set, then copies to the third file each line of
 * the second file whose first space-separated token is in that set.
 */
package org.caldanix.filter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashSet;

public class RNASeq {
    
    public static void main(String[] args) {
        try {
            HashSet<String> tset = new HashSet<>();
            
            BufferedReader reader = new BufferedReader(new FileReader(args[0]));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Whole lines, spaces included, become the keys, so a key matches only a first
                // token identical to it.
                tset.add(line);
            }
            reader.close();
            
            PrintWriter pw = new PrintWriter(new File(args[2]));
            reader = new BufferedReader(new FileReader(args[1]));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Only the text before the first space is compared; the rest of the line is copied
                // unchanged.
                String [] toks = line.split(" ");
                if (tset.contains(toks[0])) {
                    pw.println(line);
                }
            }
            pw.close();
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
