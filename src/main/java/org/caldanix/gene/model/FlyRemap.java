/*
 * Fills ChromosomeRemap's map for fly chromosome names. The alias file maps its second column to
 * its first. Each model chromosome name is then shortened and looked up, and a hit maps that alias
 * back to the model's full name.
 */
package org.caldanix.gene.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Set;
import java.util.TreeMap;

public class FlyRemap extends ChromosomeRemap {
  public FlyRemap(ModelGFF gff) throws Exception {
    this(gff.getChromosomeSizes().keySet(), new File("/net/genomelab/vol9/dm6/dm6.chromAlias.txt"));
  }
  
  public FlyRemap(Set<String> chromoSet, File aliasFile) throws Exception {
    TreeMap<String,String> aliasMap = new TreeMap<>();
    
    // Set before the file is read, so a file line with the same second column replaces it.
    aliasMap.put("mitochondrion_genome", "chrM");
    
    BufferedReader reader = new BufferedReader(new FileReader(aliasFile));
    String line = reader.readLine();
    while(line!=null) {
      // Lines starting with '#', lines with fewer than two columns and lines with an empty second
      // column are skipped.
      if(!line.startsWith("#")) {
        String[] tokens = line.split("\t");
        if(tokens.length > 1 && !tokens[1].equals("")) {
          aliasMap.put(tokens[1], tokens[0]);
        }
      }
      line = reader.readLine();
    }
    reader.close();

    for(String key: chromoSet) {
      String chromo = key;
      // Scaffold names keep only their first three or four underscore-separated parts for the
      // lookup, so Unmapped_Scaffold_8_D1580 is looked up as Unmapped_Scaffold_8.
      String[] toks = chromo.split("_");
      if(chromo.startsWith("Unmapped_Scaffold")) {
        chromo = String.format("%s_%s_%s", toks[0],toks[1],toks[2]);
      } else if(chromo.contains("mapped_Scaffold")){
        chromo = String.format("%s_%s_%s_%s",toks[0],toks[1],toks[2],toks[3]);
      }
      String alias = aliasMap.get(chromo);
      if(alias!=null) {
        map.put(alias, key);
      }
    }
 
  }
  
  public static void main(String[] args) throws Exception {
    File gffFile = new File("/net/genomelab/vol9/dm6/dmel-all-r6.49.flybase.gff3");
    File aliasFile = new File("/net/genomelab/vol9/dm6/dm6.chromAlias.txt");
  }

}
