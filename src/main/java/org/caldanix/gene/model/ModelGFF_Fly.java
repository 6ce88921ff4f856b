/*
 * Loads a GFF annotation through the parent ModelGFF and builds two lookup tables over its gene
 * records, so that any gene symbol or alias can be turned into the FBgn-prefixed gene ID.
 * buildIndexes must run after a file is loaded. The File constructor and setFile(String) call it,
 * while the no-argument and Set constructors leave both maps empty until it is called. getBaseGene
 * checks for an ID first, then nameMap, then aliasMap. aliases lists the name and raw aliases of
 * one ID, and main writes both tables as tab-separated files.
 */
package org.caldanix.gene.model;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ModelGFF_Fly extends ModelGFF {
    /**
     * Maps an alias to every gene ID that carries it. An alias that equals any gene's Name is left
     * out, so names never appear as keys here.
     */
    TreeMap<String, TreeSet<String>> aliasMap = new TreeMap<>();
    /**
     * Maps a gene Name to its ID. If two genes share a Name, the ID later in key order overwrites
     * the earlier one.
     */
    TreeMap<String, String> nameMap = new TreeMap<>();

    public ModelGFF_Fly() {super(new TreeSet<>());}
    public ModelGFF_Fly(Set<String> types) {
        super(types);
    }
    public ModelGFF_Fly(File gffFile) throws Exception {
        super(gffFile);
        buildIndexes();
    }

    public void setFile(String gffFile) throws Exception {
        super.setFile(new File(gffFile));
        buildIndexes();
    }

    /**
     * Two passes are needed. The first fills nameMap completely, so the second can drop an alias
     * that equals the Name of any gene, not just of genes seen so far. Calling this again adds to
     * the existing maps rather than replacing them.
     */
    public void buildIndexes() {
        TreeMap<String, Annotation> genes = idMap.get("gene");
        TreeSet<String> nameFBgnSet = new TreeSet<>();
        for (String fbgene : genes.keySet()) {
            Annotation geneAnnot = genes.get(fbgene);
            String name = (String) geneAnnot.getAttributeValue("Name");
            nameMap.put(name, fbgene);
            nameFBgnSet.add(fbgene);
        }
        for (String fbgene : genes.keySet()) {
            Set<String> aliasSet = new TreeSet<>();
            Annotation geneAnnot = genes.get(fbgene);
            // The Alias attribute is a String for one value and a List otherwise. Example: Alias
            // "abc" on FBgn1 gives abc -> {FBgn1}, and if FBgn2 also lists abc the set becomes
            // {FBgn1, FBgn2}.
            Object aliasAnnot = geneAnnot.getAttributeValue("Alias");
            if (aliasAnnot == null) {
                ;
            } else if (aliasAnnot instanceof String singleAlias) {
                if (nameMap.get(singleAlias) == null) {
                    aliasSet.add(singleAlias);
                }
            } else {
                for (String listedAlias : (List<String>) aliasAnnot) {
                    if (nameMap.get(listedAlias) == null) {
                        aliasSet.add(listedAlias);
                    }
                }
            }
            for (String alias : aliasSet) {
                TreeSet<String> fbgnSet = aliasMap.get(alias);
                if (fbgnSet == null) {
                    fbgnSet = new TreeSet<>();
                    aliasMap.put(alias, fbgnSet);
                }
                fbgnSet.add(fbgene);
            }
        }
    }
    /**
     * Returns null for an unknown ID. Otherwise it gives the Name first, then the aliases in
     * attribute order, including aliases that nameMap filtering would have dropped.
     */
    public  ArrayList<String> aliases(String fbGene) {
        ArrayList<String> ret = null;
        Annotation geneAnnot = idMap.get("gene").get(fbGene);
        if (geneAnnot != null) {
            ret = new ArrayList<>();
            ret.add((String) geneAnnot.getAttributeValue("Name"));
            Object aliasObj = geneAnnot.getAttributeValue("Alias");
            if (aliasObj != null) {
                if (!(aliasObj instanceof List)) {
                    ret.add((String) aliasObj);
                    return ret;
                } else {
                    ret.addAll((List<String>) aliasObj);
                }
            }
        }
        return ret;
    }

    @Override
    public String getBaseGene(String anyName) {
        if (anyName.startsWith("FBgn")) {
            return anyName;
        }
        String fbgn = nameMap.get(anyName);
        if (fbgn != null) { return fbgn;}
        TreeSet<String> FBgnSet = aliasMap.get(anyName);
        if (FBgnSet == null) {return null;}
        if (FBgnSet.isEmpty()) {return null;}
        return FBgnSet.first();
    }
    public static void main(String[] args) throws Exception {
        File gffFile = new File("/net/labshare/vol9/dm6/dmel-all-r6.49.flybase.gff3");
        ModelGFF_Fly gff = new ModelGFF_Fly(gffFile);
        Set<String> geneSet = gff.idMap.get("gene").keySet();
        PrintStream nStream = new PrintStream("/net/labshare/vol9/dm6/r6.49.nameFBgn.tsv");
        nStream.println("Name\tFBgn");
        for (String name : gff.nameMap.keySet()) {
            String fbgn = gff.nameMap.get(name);
            nStream.printf("%s\t%s\n", name, fbgn);
        }
        nStream.close();
        PrintStream astream = new PrintStream("/net/labshare/vol9/dm6/r6.49.aliasFBgn.tsv");
        astream.print("Alias\tFBgn\n");
        for (String alias: gff.aliasMap.keySet()) {
            TreeSet<String> geneSet1 = gff.aliasMap.get(alias);
            // Ambiguous aliases are echoed to standard output once per gene, while the file keeps
            // only the first ID of the set.
            if (geneSet1.size() > 1) {
                for (String fbgn : geneSet1) {
                    System.out.printf("Alias: %s\t%s\n", alias, fbgn);
                }
            }
            astream.printf("%s\t%s\n", alias, geneSet1.first());
        }
        astream.close();
    }
}
