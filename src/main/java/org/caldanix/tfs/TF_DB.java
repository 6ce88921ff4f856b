/*
 * Runs SELECT * FROM TFs once, at construction, and keeps every row in a list and in three
 * TreeMaps keyed by WBGene, sequence and gene name. All later lookups are answered from memory.
 * getTF tries the keys in that order. isTF falls back to asking the AllTFs instance for a WBGene
 * before giving up.
 */
package org.caldanix.tfs;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.TreeMap;

import org.caldanix.db.MySql;

public class TF_DB {
    ArrayList<TF_Data> recs;
    TreeMap<String, TF_Data> sequenceMap;
    TreeMap<String, TF_Data> geneMap;
    TreeMap<String, TF_Data> wbgeneMap;
    AllTFs all;
    
    public TF_DB() throws Exception {
        recs = new ArrayList<>();
        sequenceMap = new TreeMap<>();
        geneMap = new TreeMap<>();
        wbgeneMap = new TreeMap<>();
        all = new AllTFs();
        String sql = "SELECT * FROM TFs";
        ResultSet rs = MySql.getMySql().execute(sql);
        while (rs.next()) {
            TF_Data rec = new TF_Data();
            rec.setSequence(rs.getString("Sequence"));
            rec.setCGC(rs.getString("CGC"));
            rec.setGene(rs.getString("Gene"));
            rec.setWBGene(rs.getString("WBGene"));
            rec.setGeneClass(rs.getString("GeneClass"));
            recs.add(rec);
            // When two rows share a key, the later row replaces the earlier one in that map, while
            // recs keeps both. A null key column makes put throw NullPointerException, because a
            // naturally ordered TreeMap rejects null keys.
            sequenceMap.put(rec.getSequence(), rec);
            geneMap.put(rec.getGene(), rec);
            wbgeneMap.put(rec.getWBGene(), rec);
        }
    }
    
    /**
     * True only when the matched record's gene class is exactly "TF". A name found neither
     * directly nor after translation to a WBGene gives false.
     */
    public boolean isTF(String name) throws Exception {
        TF_Data rec = getTF(name);
        // try translating the name to WBGene
        if (rec == null) {
            String wbGene = all.getWBGene(name);
            if (wbGene != null) {
                rec = getTF(wbGene);
                if (rec != null) {
                    return rec.getGeneClass().equals("TF");
                }
            }
            return false;
        }
        return rec.getGeneClass().equals("TF");
    }
    
    /**
     * A WBGene match wins over a sequence match, which wins over a gene-name match. A string that
     * is a key in several maps therefore returns the WBGene record. Returns null when no map holds
     * the name.
     */
    public TF_Data getTF(String name) {
        TF_Data rec = null;
        rec = wbgeneMap.get(name);
        if (rec != null) {
            return rec;
        }
        rec = sequenceMap.get(name);
        if (rec != null) {
            return rec;
        }
        rec = geneMap.get(name);
        return rec;
    }
 
    public static void main(String ars[]) throws Exception {
        TF_DB db = new TF_DB();
    }
}
