/*
 * Reads a GFF file line by line, parses each line into a TSS through TSS.fromGFF, and indexes the
 * results by ID; main only loads the file named by the first argument.
 */
package org.caldanix.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import org.caldanix.db.beans.TSS;

public class GFF {
    File gff;
    
    public GFF(File file) {
        this.gff = file;
    }
    
    public HashMap<String,TSS> readAsTSS() throws Exception {
        HashMap<String,TSS> ret = new HashMap<>();
        
        BufferedReader reader = new BufferedReader(new FileReader(gff));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            TSS tss = new TSS();
            tss.fromGFF(line);
            // A later line with the same ID replaces the earlier TSS in the map.
            ret.put(tss.getID(), tss);
        }
        
        return ret;
    }
    
    public static void main(String [] args) {
        try {
            GFF gff = new GFF(new File(args[0]));
            HashMap<String,TSS> map = gff.readAsTSS();
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
