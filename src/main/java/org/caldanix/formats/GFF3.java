/*
 * Parses a tab-separated GFF3 file into Entry records, indexed by key (the Name attribute, else
 * the part of ID after its colon), and into per-chromosome, per-strand sorted maps of start and
 * end positions. Construct with a path, or call setFile then init, before any lookup. The lower
 * and upper methods use these maps to find the nearest feature ending before or starting after a
 * position on one strand. main reads two fixed reference files, counts protein_coding biotype
 * entries, and writes the sorted, distinct Parent gene IDs for the transcripts listed in a file.
 */
package org.caldanix.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class GFF3 {
    /**
     * Source file; setFile sets it and init reads it.
     */
    File gff3;
    
    
    /**
     * Leaves gff3 unset, so setFile must be called before init.
     */
    public GFF3() {
        
    }
    
    public GFF3(String file) throws Exception {
        this.setFile(file);
        this.init();
    }
    
    /**
     * Each line needs at least nine tab-separated columns, and each attribute must be key=value;
     * otherwise an index exception is thrown.
     */
    public void init() throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(gff3));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String[] toks = line.split("\t");
            String[] atts = toks[8].split(";");
            
            Entry entry = new Entry();
            // A sequence name containing CHROMOSOME keeps only the text after its first
            // underscore, so CHROMOSOME_II becomes II; with no underscore, indexOf gives -1 and
            // the whole name is kept.
            if (toks[0].contains("CHROMOSOME")) {
                entry.chromosome = toks[0].substring(toks[0].indexOf("_") + 1);
            }
            else {
                entry.chromosome = toks[0];
            }
            entry.source = toks[1];
            entry.type = toks[2];
            entry.start = Integer.valueOf(toks[3]);
            entry.end = Integer.valueOf(toks[4]);
            entry.strand = toks[6];
            for (String att : atts) {
                String[] tok = att.split("=");
                entry.attributes.put(tok[0], tok[1]);
            }
            
            // use the Name if present otherwise use the id
            entry.key = entry.attributes.get("Name");
            if (entry.key == null) {
                // Without a Name, ID must hold a colon: ID=Gene:X gives key X.
                entry.key = entry.attributes.get("ID").split(":")[1];
            }
            // A duplicate key overwrites the earlier entry.
            this.entryMap.put(entry.key,entry);
            
            // Entries on any strand other than + or - stay in entryMap but are left out of the
            // position maps.
            if (entry.strand.equals("+")) {
                this.addToMap(plusStartMap, entry.start, entry);
                this.addToMap(plusEndMap, entry.end, entry);
            }
            else if (entry.strand.equals("-")) {
                this.addToMap(minusStartMap, entry.start, entry);
                this.addToMap(minusEndMap, entry.end, entry);
            }
            else {
                System.out.printf("Error: unknown strand in GFF3 for %s\n", entry.key);
            }
        }
        reader.close();
    }
    
    /**
     * Any argument other than a File or String leaves gff3 unchanged.
     */
    public void setFile(Object obj) {
        if (obj instanceof File) {
            gff3 = (File)obj;
        }
        else if (obj instanceof String) {
            gff3 = new File((String)obj);
        }
    }
    
    public Entry getEntry(String id) {
        return entryMap.get(id);
    }
    
    public Set<String> getIDs() {
        return entryMap.keySet();
    }
    
    /**
     * Only one entry is kept per coordinate per chromosome, so a later entry at the same position
     * replaces the earlier one.
     */
    private void addToMap(HashMap<String,TreeMap<Integer,Entry>> map, Integer loc, Entry entry) {
        TreeMap<Integer,Entry> chromoMap = map.get(entry.chromosome);
        if (chromoMap == null) {
            chromoMap = new TreeMap<>();
            map.put(entry.chromosome, chromoMap);
        }
        chromoMap.put(loc, entry);
    }
    
    /**
     * Returns the key of the plus-strand entry with the greatest end strictly below loc, or null
     * if the chromosome or such an entry is missing; for ends 100 and 300 with loc 250, the entry
     * ending at 100 is returned.
     */
    public String lowerPlus(String chr, int loc) {
        TreeMap<Integer,Entry> ends = plusEndMap.get(chr);
        if (ends == null) {
            return null;
        }
        Integer lower = ends.lowerKey(loc);
        if (lower == null) {
            return null;
        }
        return ends.get(lower).key;
    }
    
    /**
     * Uses starts strictly above loc: for starts 100 and 300 with loc 100, the entry starting at
     * 300 is returned.
     */
    public String upperPlus(String chr, int loc) {
        TreeMap<Integer,Entry> starts = plusStartMap.get(chr);
        if (starts == null) {
            return null;
        }
        Integer upper = starts.higherKey(loc);
        if (upper == null) {
            return null;
        }
        return starts.get(upper).key;
    }
    
    /**
     * Same search as lowerPlus, over minus-strand ends.
     */
    public String lowerMinus(String chr, int loc) {
        TreeMap<Integer,Entry> ends = minusEndMap.get(chr);
        if (ends == null) {
            return null;
        }
        Integer lower = ends.lowerKey(loc);
        if (lower == null) {
            return null;
        }
        return ends.get(lower).key;
    }
    
    /**
     * Same search as upperPlus, over minus-strand starts.
     */
    public String upperMinus(String chr, int loc) {
        TreeMap<Integer,Entry> starts = minusStartMap.get(chr);
        if (starts == null) {
            return null;
        }
        Integer upper = starts.higherKey(loc);
        if (upper == null) {
            return null;
        }
        return starts.get(upper).key;
    }
    
    /**
     * Maps each value of attr to its entry and skips entries without attr; entries that share a
     * value keep only the last one in entryMap's iteration order.
     */
    public HashMap<String,Entry> buildAttributeIndex(String attr) {
        HashMap<String,Entry> ret = new HashMap();
        
        for (Entry entry : entryMap.values()) {
            String attrValue = entry.attributes.get(attr);
            if (attrValue != null) {
                ret.put(attrValue, entry);
            }
        }
        return ret;
    }
    
    /**
     * One parsed GFF3 line; key is its lookup name in entryMap.
     */
    public class Entry {
        public String chromosome;
        public String source;
        public String type;
        public int start;
        public int end;
        public String strand;
        public HashMap<String,String> attributes = new HashMap();
        public String key;
    }
    
    HashMap<String,Entry> entryMap = new HashMap();
    /**
     * Per chromosome, a map from position to entry; the TreeMap keeps positions sorted for
     * lowerKey and higherKey searches.
     */
    HashMap<String,TreeMap<Integer,Entry>> plusStartMap = new HashMap();
    HashMap<String,TreeMap<Integer,Entry>> plusEndMap = new HashMap();
    HashMap<String,TreeMap<Integer,Entry>> minusStartMap = new HashMap();
    HashMap<String,TreeMap<Integer,Entry>> minusEndMap = new HashMap();
    
    public static void main(String[] args) throws Exception {
        GFF3 geneGFF = new GFF3("/net/labshare/vol9/References/WS245/WormBaseGene.gff3");
        
        GFF3 gff = new GFF3("/net/labshare/vol9/References/WS245/wormbase.gff3");
        
        int n = 0;
        
        for (String id : geneGFF.getIDs()) {
            Entry entry = geneGFF.getEntry(id);
            String type = entry.attributes.get("biotype");
            // Assumes every entry in the gene file has a biotype attribute.
            if (type.equals("protein_coding")) {
                ++n;
            }
        }
        
        TreeSet<String> wbGenes = new TreeSet<>();
        
        BufferedReader reader = new BufferedReader(new FileReader("/net/labshare/vol9/References/WS245/SteepTranscriptSet"));
        PrintStream stream = new PrintStream("/net/labshare/vol9/References/WS245/SteepWBGeneSet");
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            Entry e = gff.getEntry(line);
            String parent = e.attributes.get("Parent");
            // Parent is taken in prefix:ID form; the TreeSet drops duplicate gene IDs and keeps
            // them sorted for output.
            String wbGene = parent.split(":")[1];
            wbGenes.add(wbGene);
        }
        
        for (String wbGene : wbGenes) {
            stream.println(wbGene);
        }
    }
    
    
}
