/*
 * Declares a sorted Gene set and two two-level maps, from prefix and name to annotation lists or
 * to single annotations.
 */
package org.caldanix.genemodel;

import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

public class WormBaseModel {

    TreeSet<Gene> geneSet = new TreeSet<>();
    TreeMap<String,TreeMap<String,List<Annotation>>> byParentMap = new TreeMap<>();
    TreeMap<String,TreeMap<String,Annotation>> byIdMap = new TreeMap<>();
    
}
