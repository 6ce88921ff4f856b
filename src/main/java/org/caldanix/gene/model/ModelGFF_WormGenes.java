/*
 * Container-managed singleton named wormgff that loads only gene records from a fixed GFF path and
 * builds the locus and sequence_name indexes in its constructor. The static block runs before any
 * instance exists, so both fields are set by then.
 */
package org.caldanix.gene.model;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Named;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

@Named("wormgff")
@ApplicationScoped
public class ModelGFF_WormGenes extends ModelGFF_Worm {
    static Set<String> recordTypes;
    static String file;

    public ModelGFF_WormGenes() throws Exception {
        super(recordTypes);
        super.setFile(file);
    }

    static {
        recordTypes = new TreeSet<>();
        recordTypes.add("gene");
        file = "/net/labshare/vol9/WS285/c_elegans.PRJNA13758.WS285.annotations.allwormbase.gff3";
    }

    public static void main(String[] args) throws Exception {
        File gffFile = new File(file);
        ModelGFF_Worm gff = new ModelGFF_Worm();
        // Passing a File resolves to the parent's setFile(File) overload, not to the String
        // overload that also runs buildIndexes.
        gff.setFile(gffFile);
    }
}
