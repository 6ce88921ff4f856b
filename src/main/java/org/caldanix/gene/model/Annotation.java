/*
 * Abstract base for one GFF or GTF feature line. The array constructor parses the nine columns and
 * can rename the chromosome through a shared static table. Column nine goes into an attribute map
 * whose values are a String or, if the value has commas, a List of its parts. Subclasses supply
 * print, and printAsGTF and the position helpers work from the shared fields. Natural ordering
 * comes from AnnotationComparator, and the rename table and flag are static, so changing them
 * affects all later parsing.
 */
package org.caldanix.gene.model;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public abstract class Annotation implements Comparable {
    String id;
    String gene_id;
    Object transcript_id;
    String chromo;
    String source;
    String type; // exon,gene,mRNA, etc
    String phase;
    int start;
    int end;
    String strand;
    
    public Annotation() {
        // null constructor
    }
    
    /**
     * Returns the renamed chromosome if remapping is on and the name is in the table, else the
     * input unchanged; II gives chrII, while chr2 stays chr2.
     */
    public static String remapChromo(String chromo) {
        String ret;
        
        ret = chromo;
        if (remapChromo) {
            ret = chromoRenameMap.get(chromo);
            if (ret == null) {
                ret = chromo;
            }
        }
        
        return ret;
    }
    
    /**
     * toks must hold at least nine columns; start and end must parse as integers, and column six,
     * the score, is not stored.
     */
    public Annotation(String[] toks) {
        chromo = toks[0];
        if (remapChromo) {
            String chr = chromoRenameMap.get(toks[0]);
            if (chr != null) {
                chromo = chr;
            }
        }
        source = toks[1];
        type = toks[2];
        start = Integer.valueOf(toks[3]);
        end = Integer.valueOf(toks[4]);
        strand = toks[6];
        phase = toks[7];
        
        // process the attribute list
        String[] attrs = toks[8].split(";");
        for (String attr : attrs) {
            String [] attrToks;
            // Accepts GFF3 key=value, GTF key "value", or a bare word stored under Name; gene_id
            // "g1" becomes gene_id mapped to g1 once quotes are stripped.
            if (attr.contains("=")) {
                attrToks = attr.trim().split("=");
            }
            else if (attr.contains(" ")) {
                attrToks = attr.trim().split(" ");
            }
            else {
                attrToks = new String[2];
                attrToks[0] = "Name";
                attrToks[1] = attr;
            }
            // A pair with nothing after its separator splits into one token and is skipped.
            if (attrToks.length > 1) {
                attrToks[1] = attrToks[1].replaceAll("\"", "");
                // A comma-separated value such as Parent=a,b is stored as the list [a, b]; a
                // repeated key keeps its last value.
                if (! attrToks[1].contains(",")) {
                    attributes.put(attrToks[0], attrToks[1]);
                }
                else {
                    ArrayList<String> items = new ArrayList();
                    for (String item : attrToks[1].split(",")) {
                        items.add(item);
                    }
                    attributes.put(attrToks[0], items);
                }
            }
        }
    }
    
    /**
     * attrValue must be key=value; for a list attribute it is true if any element matches, so
     * Parent=a on Parent [a, b] returns true.
     */
    public boolean hasAttributeValue(String attrValue) {
        String[] toks = attrValue.split("=");
        Object val = this.getAttributeValue(toks[0]);
        if (val == null) {
            return false;
        }
        else if (val instanceof List) {
            for (Object obj : (List)val) {
                String s = (String)obj;
                if (s.equals(toks[1])) {
                    return true;
                }
            }
            return false;
        }
        else {
            String s = (String)val;
            if (s.equals(toks[1])) {
                return true;
            }
            return false;
        }

    }
    
    public Object getAttributeValue(String attr) {
        return attributes.get(attr);
    }
    
    public void addAttribute(String key, String attr) {
        attributes.put(key, attr);
    }
    
    public void addAttribute(String key, List<String> attr) {
        attributes.put(key, attr);
    }
    
    /**
     * Works only against other Annotations, since the comparator casts both sides.
     */
    public int compareTo(Object obj) {
        return comparer.compare(this, obj);
    }
    
    public String getChromosome() {
        return chromo;
    }
    
    public String getType() {
        return type;
    }
    
    /**
     * Coordinates are inclusive: start 10 and end 12 give length 3.
     */
    public int getLength() {
        return this.end - this.start + 1;
    }
    
    public String getStrand() {
        return this.strand;
    }
    
    public void setGene(String gene) {
        this.gene_id = gene;
    }
    
    public String getPhase() {
        return this.phase;
    }
    
    public void setTranscript(Object transcript) {
        this.transcript_id = transcript;
    }
    
    public abstract void print(PrintStream stream);
    
    /**
     * Writes a dot for score, then gene_id, an optional transcript_id and every attribute; a List
     * value prints through its toString, such as [a, b].
     */
    public void printAsGTF(PrintStream stream) {
        stream.printf("%s\t%s\t%s\t%d\t%d\t.\t%s\t%s\tgene_id \"%s\"",chromo,source,type,start,end,strand,phase,gene_id);
        if (transcript_id != null) {
            stream.printf(" ; transcript_id \"%s\"", transcript_id);
        }
        for (String key : attributes.keySet()) {
            stream.printf(" ; %s \"%s\"", key, attributes.get(key));
        }
        stream.println();
    }
    
    public String getGeneID() {
        return gene_id;
    }
    
    public int getStart() {
        return start;
    }
    
    public int getEnd() {
        return end;
    }
    
    public String getSource() {
        return source;
    }
    
    /**
     * Inclusive at both ends and ignores chromosome and strand, so 1-10 and 10-20 overlap.
     */
    public boolean overlaps(Annotation other) {
        if (this.end < other.start) {
            return false;
        }
        if (this.start > other.end) {
            return false;
        }
        return true;
    }
    
    /**
     * Ignores chromosome and strand; equal bounds count as contained.
     */
    public boolean contains(Annotation other) {
        return other.start >= this.start && other.end <= this.end;
    }
    
    public void setChromo(String chromo) {
        this.chromo = chromo;
    }
    
    public void setSource(String source) {
        this.source = source;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public void setPhase(String phase) {
        this.phase = phase;
    }
    
    public void setStart(int start) {
        this.start = start;
    }
    
    public void setEnd(int end) {
        this.end = end;
    }
    
    public void setStrand(String strand) {
        this.strand = strand;
    }
    
    /**
     * Inclusive range check that also needs an exact chromosome match.
     */
    public boolean contains(String chr, int pos) {
        if (! chr.equals(chromo)) {
            return false;
        }
        else if ((this.start <= pos) && (pos <= this.end)) {
            return true;
        }
        return false;
    }
    
    /**
     * For genes, tries locus, then sequence_name, then gene_symbol, and the last may be null; for
     * mRNA, returns the text after the colon in Parent, so Gene:X gives X; other types give null.
     */
    public String getGeneName() {
        if (type.equals("gene")) {
            Object locus = getAttributeValue("locus");
            if (locus != null) {
                return (String) locus;
            }
            Object seqName = getAttributeValue("sequence_name");
            if (seqName != null) {
            return (String) seqName;
            }
            Object symbol = getAttributeValue("gene_symbol");
            return (String) symbol;
        }
        if (type.equals("mRNA")) {
            return ((String) getAttributeValue("Parent")).split(":")[1];
        }
        return null;
    }
    
    public void setID(String id) {
        this.id = id;
    }
    
    /**
     * A String set through setTranscript takes priority; otherwise the transcript_id attribute is
     * used.
     */
    public String getTranscript() {
        if ((transcript_id != null) && (transcript_id instanceof String)) {
            return (String) transcript_id;
        }
        return (String) getAttributeValue("transcript_id");
    }
    
    /**
     * Strand-aware offset from the start: on + strand, start 100 and pos 150 give 50; on any other
     * strand it counts back from end.
     */
    public int distanceFromStart(int pos) {
        if (strand.equals("+")) {
            return pos - start;
        }
        return end - pos;
    }
    
    /**
     * Offset past the end: on +, end 200 and pos 210 give 10; otherwise start 100 and pos 90 give
     * 10.
     */
    public int distanceFromEnd(int pos) {
        if (strand.equals("+")) {
            return pos - end;
        }
        return start - pos;
    }
    
    /**
     * Values are a String or a List of Strings.
     */
    HashMap<String,Object> attributes = new HashMap<>();
    
    static AnnotationComparator comparer = new AnnotationComparator();
    
    /**
     * Replaces the table for all Annotations; remapChromo still decides whether it is used.
     */
    public static void setChromoRemap(TreeMap<String, String> map) {
        chromoRenameMap = map;
    }
    public static TreeMap<String, String> chromoRenameMap;
    public static boolean remapChromo;
    
    static {
        chromoRenameMap = new TreeMap();
        chromoRenameMap.put("I", "chrI");
        chromoRenameMap.put("II", "chrII");
        chromoRenameMap.put("III", "chrIII");
        chromoRenameMap.put("IV", "chrIV");
        chromoRenameMap.put("V", "chrV");
        chromoRenameMap.put("X", "chrX");
        chromoRenameMap.put("MtDNA", "chrM");
        remapChromo = true;
    }
}
