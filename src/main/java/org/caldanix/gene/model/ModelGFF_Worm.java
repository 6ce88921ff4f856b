/*
 * Wraps ModelGFF with lookups from a gene's locus or sequence_name attribute to its record ID,
 * where IDs have the form "Gene:" plus a WBGene code. buildIndexes has to run after loading, since
 * both maps stay null until then; the File constructor and setFile(String) call it. getBaseGene
 * and getGene resolve names through these maps, while nameTripletFromWBGene and
 * getProteinCodingGenes read attributes straight from the gene records. main compares the
 * protein-coding genes of two GFF files and writes them side by side as a tab-separated table.
 */
package org.caldanix.gene.model;

import java.io.File;
import java.io.PrintStream;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ModelGFF_Worm extends ModelGFF {
    /**
     * Both maps are null until buildIndexes runs, which any name lookup needs first.
     */
    TreeMap<String, String> locus = null;
    TreeMap<String, String> seqName = null;

    public ModelGFF_Worm() {super(new TreeSet<>());}
    public ModelGFF_Worm(Set<String> types) {
        super(types);
    }
    public ModelGFF_Worm(File gffFile) throws Exception {
        super(gffFile);
        buildIndexes();
    }

    public void buildIndexes() {
        locus = geneAttributeIndex("locus");
        seqName = geneAttributeIndex("sequence_name");
    }

    public void setFile(String gffFile) throws Exception {
        super.setFile(new File(gffFile));
        buildIndexes();
    }
    @Override
    public String getBaseGene(String anyname) {
        // Tries locus first, then sequence_name. The stored ID is split on ":" and the second
        // piece returned, so "Gene:WBGene00000001" becomes "WBGene00000001". Only locus and
        // sequence_name values are looked up here.
        String wbgene = locus.get(anyname);
        if (wbgene == null) {
            wbgene = seqName.get(anyname);
        }
        if (wbgene != null) {
            wbgene = wbgene.split(":")[1];
        }
        return wbgene;
    }

    public Annotation getGene(String anyname) {
        Annotation ret = null;
        String wbGeneID = null;
        // A WBGene code becomes a record key by prefixing "Gene:". Other names go through the
        // locus and then the sequence_name map, which already hold full keys. Returns null when
        // nothing matches.
        if (anyname.startsWith("WBGene")) {
            wbGeneID = "Gene:" + anyname;
        } else {
            String wbGene = locus.get(anyname);
            if (wbGene != null) {
                wbGeneID = wbGene;
            } else {
                wbGene = seqName.get(anyname);
                if (wbGene != null) {
                    wbGeneID = wbGene;
                }
            }
        }
        if (wbGeneID != null) {
            ret = idMap.get("gene").get(wbGeneID);
        }
        return ret;
    }

    /**
     * Maps each gene's value of attr to its ID attribute, skipping genes without attr. When two
     * genes share a value, the gene visited later in idMap order wins.
     */
    public TreeMap<String, String> geneAttributeIndex(String attr) {
        TreeMap<String, String> ret = new TreeMap<>();
        TreeMap<String, Annotation> geneIndex = idMap.get("gene");
        for (Annotation annot : geneIndex.values()) {
            String val = (String) annot.getAttributeValue(attr);
            if (val != null) {
                String name = (String) annot.getAttributeValue("ID");
                ret.put(val, name);
            }
        }
        return ret;
    }

    /**
     * Collects the Name of every gene whose biotype is protein_coding, and expects every gene
     * record to carry a biotype.
     */
    public TreeSet<String> getProteinCodingGenes() {
        TreeSet<String> prot = new TreeSet<>();
        TreeMap<String, Annotation> geneMap = idMap.get("gene");
        for (Annotation annot : geneMap.values()) {
            String biotype = (String) annot.getAttributeValue("biotype");
            if (biotype.equals("protein_coding")) {
                prot.add((String) annot.getAttributeValue("Name"));
            }
        }
        return prot;
    }

    /**
     * Returns {sequence_name, locus, input} for a known WBGene code. For any other input all three
     * slots stay null, which callers check through slot 2.
     */
    public String[] nameTripletFromWBGene(String wbGene) {
        String[] ret = new String[3];
        String wbGeneID = null;
        if (wbGene.startsWith("WBGene")) {
            wbGeneID = "Gene:" + wbGene;
        }
        Annotation geneAnnot = idMap.get("gene").get(wbGeneID);
        if (geneAnnot != null) {
            ret[0] = (String) geneAnnot.getAttributeValue("sequence_name");
            Object locus = geneAnnot.getAttributeValue("locus");
            if ( locus != null) {
                ret[1] = (String) locus ;
            } else {
                ret[1] = null;
            }
            ret[2] = wbGene;
        }
        return ret;
    }

    /**
     * Joins the elements with tabs, and a null element prints as "null". The array needs at least
     * one element, because arr[0] is read first.
     */
    public static String arrayToString(String[] arr) {
        StringBuilder builder = new StringBuilder();
        builder.append(arr[0]);
        for (int i = 1; i < arr.length; i++) {
            builder.append("\t");
            builder.append(arr[i]);
        }
        return builder.toString();
    }
    public static void main(String[] args) throws Exception {
        File gffFile = new File("/net/labshare/vol9/WS285/c_elegans.PRJNA13758.WS285.annotations.allwormbase.gff3");
        ModelGFF_Worm gff285 = new ModelGFF_Worm(gffFile);
        TreeSet<String> prot285 = gff285.getProteinCodingGenes();
        ModelGFF_Worm gff245 = new ModelGFF_Worm(new File("/net/labshare/vol9/References/WS245/AllWormBase.gff3"));
        TreeSet<String> prot245 = gff245.getProteinCodingGenes();
        TreeSet<String> both = new TreeSet<>();
        String[] nullArray = new String[3];
        PrintStream stream = new PrintStream("/net/labshare/vol9/WS245_WS285.tsv");
        stream.println("Sequence245\tCommon245\tWBGene245\tBiotype245\tSequence285\tCommon285\tWBGene285\tBiotype285");
        // Each protein-coding Name from gff245 is looked up in both models. When gff285 has it,
        // the name goes into both, so the second loop skips it and the row is written only once.
        for (String wbgene245 : prot245) {
            String biotype245 = "protein_coding";
            String biotype285 = null;
            String[] triplet285 = gff285.nameTripletFromWBGene(wbgene245);
            String[] triplet245 = gff245.nameTripletFromWBGene(wbgene245);
            if (triplet285[2] != null) {
                both.add(triplet285[2]);
                Annotation annot285 = gff285.getGene(wbgene245);
                biotype285 = (String) annot285.getAttributeValue("biotype");
            }
            stream.printf("%s\t%s\t%s\t%s\n", ModelGFF_Worm.arrayToString(triplet245), biotype245, ModelGFF_Worm.arrayToString(triplet285), biotype285);
        }
        // Lists the remaining gff285 genes. The gff245 biotype is filled in only when that model
        // knows the code.
        for (String wbgene285 : prot285) {
            String biotype285 = "protein_coding";
            String biotype245 = null;
            if (both.contains(wbgene285)) {
                continue;
            }
            String[] triplet285 = gff285.nameTripletFromWBGene(wbgene285);
            String[] triplet245 = gff245.nameTripletFromWBGene(wbgene285);
            if (triplet245[2]!= null) {
                Annotation annot245 = gff245.getGene(wbgene285);
                biotype245 = (String) annot245.getAttributeValue("biotype");
            }
            stream.printf("%s\t%s\t%s\t%s\n", ModelGFF_Worm.arrayToString(triplet245), biotype245, ModelGFF_Worm.arrayToString(triplet285), biotype285);
        }
        stream.close();
    }
}
