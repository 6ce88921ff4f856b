/*
 * Holds parsed annotations in three indexes that subclasses fill: typeMap by feature type, idMap
 * by ID, and byParentMap by parent prefix and then parent name. The query methods select parent
 * groups from byParentMap by the types they contain, and formTranscripts regroups the exons in
 * typeMap by an attribute value. Returned maps hold the stored lists themselves, so changing a
 * returned list changes the model.
 */
package org.caldanix.genemodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class AnnotationModel  {

    public AnnotationModel(String idAttr, String parentAttr, String nameAttr) throws Exception {
        
        // These are static, so each new model resets them for every Annotation; the GFF subclass
        // passes nulls.
        Annotation.id = idAttr;
        Annotation.parent = parentAttr;
        Annotation.name = nameAttr;

    }
    
    /**
     * keys comes from splitting a Parent value on ':', so "Transcript:X" files annot under
     * byParentMap["Transcript"]["X"]; a key with no colon has no keys[1] and throws.
     */
    void putInMap(String[] keys, Annotation annot, TreeMap<String, TreeMap<String, List<Annotation>>> map) {
        TreeMap<String, List<Annotation>> typeMap = map.get(keys[0]);
        if(typeMap==null) {
            typeMap = new TreeMap<>();
            map.put(keys[0], typeMap);
        }
        
        List<Annotation> annotList = typeMap.get(keys[1]);
        if(annotList==null) {
            annotList = new ArrayList<>();
            typeMap.put(keys[1], annotList);
        }
        annotList.add(annot);
    }
   
    private List<Annotation> getFromMap(String key, TreeMap<String,TreeMap<String,List<Annotation>>> map) {
        String[] keys = key.split(":");
        // A key without a colon is looked up in the inner map of the smallest outer key; with a
        // colon both parts are used.
        if(keys.length==1) {
            return map.firstEntry().getValue().get(key);
        } else {
            return map.get(keys[0]).get(keys[1]);
        }        
    }
    
    public TreeMap<String,List<Annotation>> getAnnotationsByParentPrefix(String prefix, String content) {
        TreeMap<String,List<Annotation>> ret = new TreeMap<>();
        // An unknown prefix falls back to an empty map, so the result is empty rather than null.
        TreeMap<String,List<Annotation>> typeMap = byParentMap.getOrDefault(prefix, new TreeMap<>());
        for(Map.Entry<String,List<Annotation>> entry : typeMap.entrySet()) {
            List<Annotation> annots = entry.getValue();
            for(Annotation annot : annots) {
                // A null content keeps every group; otherwise a group is kept whole as soon as any
                // one of its annotations has that type.
                if(content==null || annot.type.equals(content)) {
                    ret.put(entry.getKey(), annots);
                    break;
                }
            }      
        }
        return ret;
    }
    
    /**
     * Keeps the groups that have no annotation of type content; a null content matches nothing, so
     * every group is kept.
     */
    public TreeMap<String,List<Annotation>> getAnnotationsByParentPrefixWithoutContent(String type, String content) {
        TreeMap<String,List<Annotation>> ret = new TreeMap<>();
        TreeMap<String,List<Annotation>> typeMap = byParentMap.getOrDefault(type, new TreeMap<>());
        for(Map.Entry<String,List<Annotation>> entry : typeMap.entrySet()) {
            boolean toAdd = true;
            List<Annotation> annots = entry.getValue();
            for(Annotation annot : annots) {
                if(annot.type.equals(content)) {
                    toAdd = false;
                    break;
                }
            }
            if(toAdd)  {
                ret.put(entry.getKey(), annots);
            }
        }
        return ret;  
    }
    
    public TreeMap<String,List<Annotation>> getAnnotationsByParentPrefixes(String[] prefixes, String content) {
        TreeMap<String,List<Annotation>> ret = new TreeMap<>();
        for(String prefix : prefixes) {
            // A parent name found under several prefixes keeps the group from the later prefix.
            ret.putAll(getAnnotationsByParentPrefix(prefix, content));
        }
        return ret;
    }
    
    public TreeMap<String,List<Annotation>> getAnnotationsByParentType(String parentType) {
        
        
        return null;
    }
        
    public List<Annotation> getExons(List<Annotation> list) {
        ArrayList<Annotation> ret = new ArrayList<>();
        if(list.isEmpty()) {
            return ret;
        }
        for(Annotation child : list) {
            // Only Exon instances are kept, so siblings such as CDS lines are dropped.
            if(child instanceof Exon) {
                ret.add(child);
            }
        }
        // A null comparator sorts by the elements' own compareTo, which for Exon is chromosome,
        // start, end, strand.
        ret.sort(null);
        return ret;
    }
    
    /**
     * Groups every "exon" entry under each comma-separated value of attrName, then sorts each
     * group with Annotation.comparer. The value is cast to String.
     */
    public TreeMap<String,List<Annotation>> formTranscripts(String attrName) {
        TreeMap<String,List<Annotation>> ret = new TreeMap<>();
        // With no "exon" entry this is null and the loop throws NullPointerException.
        List<Annotation> exons = typeMap.get("exon");
        for(Annotation annot : exons) {
            Object annotValue = annot.getAttributeValue(attrName);
            // An exon whose Parent is "Transcript:A,Transcript:B" is added to both the
            // "Transcript:A" and "Transcript:B" lists.
            for(String value : ((String)annotValue).split(",")) {
                List<Annotation> list = ret.get(value);
                if(list==null) {
                    list = new ArrayList<>();
                    ret.put(value, list);
                }
                list.add(annot);
            }
        }
        for(String transcript : ret.keySet()) {
            List<Annotation> list = ret.get(transcript);
            list.sort(Annotation.comparer);
        }
        return ret;
    }
    
    /**
     * Returns Object because idMap values are declared as Object; callers check for an Annotation
     * or a List.
     */
    public Object getAnnotations(String id) {
        return idMap.get(id);
    }

    static String[] transcriptTypes = new String[] {"Transcript","CDS","Pseudogene"};
        
    TreeSet<Gene> geneSet = new TreeSet<>();
    /**
     * Outer key is the parent prefix, inner key the parent name, value the child annotations in
     * file order.
     */
    TreeMap<String, TreeMap<String,List<Annotation>>> byParentMap = new TreeMap<>();
    TreeMap<String,Object> idMap = new TreeMap<>();
    TreeMap<String,List<Annotation>> typeMap = new TreeMap<>();
}
