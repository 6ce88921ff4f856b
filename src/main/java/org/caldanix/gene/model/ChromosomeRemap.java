/*
 * Maps an alias to a chromosome name; unknown aliases give null.
 */
package org.caldanix.gene.model;

import java.util.TreeMap;

public class ChromosomeRemap {
  TreeMap<String,String> map = new TreeMap<>();
  
  public String remap(String alias) {
    return map.get(alias);
  }
}
