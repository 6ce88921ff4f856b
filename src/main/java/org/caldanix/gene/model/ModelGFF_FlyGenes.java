/*
 * Container-managed singleton named flygff that loads only gene records from a fixed GFF path. Its
 * constructor builds the fly name and alias indexes, because setFile(String) runs buildIndexes
 * after loading.
 */
package org.caldanix.gene.model;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Named;

import java.util.Set;
import java.util.TreeSet;

@Named("flygff")
@ApplicationScoped
public class ModelGFF_FlyGenes extends ModelGFF_Fly {
    static Set<String> recordTypes;
    static String file;

    public ModelGFF_FlyGenes() throws  Exception{
        super(recordTypes);
        super.setFile(file);
    }

    static {
        recordTypes = new TreeSet<>();
        recordTypes.add("gene");
        file = "/net/labshare/vol9/dm6/dmel-all-r6.49.flybase.gff3";
    }
}
