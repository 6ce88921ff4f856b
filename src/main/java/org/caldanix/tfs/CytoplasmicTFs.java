/*
 * Points the tab-separated resource reader at one fixed table; main reads its first column once.
 */
package org.caldanix.tfs;

public class CytoplasmicTFs extends TFResourceFile {
    
    public CytoplasmicTFs() {
        super("/org/caldanix/tfs/Cytoplasmic.tsv");
    }
    public static void main(String[] args) throws Exception {
        CytoplasmicTFs cyto = new CytoplasmicTFs();
        cyto.asWBGene();
    }
}
