package org.caldanix.tfs;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads gene columns from the allTFs.tsv classpath resource. The gene names are loaded once, at
 * construction.
 */
public class AllTFs extends TFResourceFile {
    
    Set<String> geneNames;
    
    public AllTFs() throws Exception {
        super("/org/caldanix/tfs/allTFs.tsv");
        geneNames = new HashSet<>(asGeneName());
    }
    
    public boolean containsGeneName(String name) {
        return geneNames.contains(name);
    }
}
