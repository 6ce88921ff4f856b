package org.caldanix.genemodel;

import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * One feature line (GFF3 or GTF). The attribute column is parsed by the subclass. id, parent and
 * name hold the attribute names the current model uses for those roles.
 */
public abstract class Annotation implements Comparable {
    String chromo;
    String type;
    int start;
    int end;
    String strand;
    HashMap<String,String> attributes = new HashMap<>();

    /**
     * Needs the nine columns; the chromosome is renamed through chromoRenameMap when that is set.
     */
    public Annotation(String[] tokens) {
        chromo = tokens[0];
        if(chromoRenameMap != null && chromoRenameMap.get(chromo) != null) {
            chromo = chromoRenameMap.get(chromo);
        }
        type = tokens[2];
        start = Integer.valueOf(tokens[3]);
        end = Integer.valueOf(tokens[4]);
        strand = tokens[6];
        if(tokens.length > 8) {
            addAttributes(tokens[8]);
        }
    }

    abstract void addAttributes(String attrStr);

    public abstract String getID();

    public String getType() {
        return type;
    }

    public Object getAttributeValue(String attr) {
        return attributes.get(attr);
    }

    @Override
    public int compareTo(Object obj) {
        return comparer.compare(this, obj);
    }

    public static String id;
    public static String parent;
    public static String name;
    public static TreeMap<String,String> chromoRenameMap;
    static Comparator comparer = new AnnotationComparator();
}
