/*
 * Loads a tab-separated resource into a map from the gene id in the first column to the id it was
 * merged into. A gene gets null when its third column does not mention a merge.
 */
package org.caldanix.gene.model;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TreeMap;

public class DeadGenes {
  TreeMap<String,String> map = new TreeMap<>();
  public DeadGenes() throws Exception {
    InputStream stream  = this.getClass().getResourceAsStream("/org/caldanix/gene/model/DeadGenes.txt");
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
    String line = reader.readLine();
    while(line!=null) {
      String[] tokens = line.split("\t");
      String merged = null;
      // The merge target is the fourth space-separated word of the third column.
      if(tokens[2].contains("merged")) {
        merged = tokens[2].split(" ")[3];
      }
      map.put(tokens[0], merged);
      
      line = reader.readLine();
    }
    reader.close();
  }
  
  public String getMergedTo(String wbGene) {
    return map.get(wbGene);
  }
  
  /**
   * Tests key presence, so genes stored with a null target still count as dead.
   */
  public boolean isDead(String wbGene) {
    return map.keySet().contains(wbGene);
  }
  
  public static void main(String[] args) throws Exception {
    DeadGenes deadGenes = new DeadGenes();
  }
}
