/*
 * Maps chr-prefixed chromosome names to bare ones, such as chrI to I; both chrM and chrMtDNA map
 * to MtDNA.
 */
package org.caldanix.gene.model;

public class WormRemap extends ChromosomeRemap {

    public WormRemap() {

        map.put("chrI", "I");
        map.put("chrII", "II");
        map.put("chrIII", "III");
        map.put("chrIV", "IV");
        map.put("chrV", "V");
        map.put("chrX", "X");
        map.put("chrM", "MtDNA");
        map.put("chrMtDNA", "MtDNA");
    }
}
