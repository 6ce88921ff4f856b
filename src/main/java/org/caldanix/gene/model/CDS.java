/*
 * Reads a GFF3 file line by line and indexes only its CDS lines, first by gene key and then by
 * transcript. Each transcript maps to its CDS annotations in file order. The gene key is the locus
 * attribute, or the Name attribute when locus is absent.
 */
package org.caldanix.gene.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CDS {
  TreeMap<String,TreeMap<String,List<Annotation>>> map = new TreeMap<>();
  
  public CDS(File gff3) throws Exception {
    BufferedReader reader = new BufferedReader(new FileReader(gff3));
    String line = reader.readLine();
    while(line!=null) {
      // Empty lines and lines starting with '#' are skipped.
      if(!line.isEmpty() && line.charAt(0)!='#') {
        String[] tokens = line.split("\t");
        Annotation annot = new AnnotationGFF(tokens);
        if(annot.getType().equals("CDS")) {
          String id = (String)annot.getAttributeValue("locus");
          if(id==null) {
            id = (String)annot.getAttributeValue("Name");
          }
          TreeMap<String,List<Annotation>> subMap = map.get(id);
          if(subMap==null){
            subMap = new TreeMap<>();
            map.put(id, subMap);
          }
          ArrayList<String> transcripts = new ArrayList<>();
          Object parent = annot.getAttributeValue("Parent");
          // Parent is either one String or a list of them, and a CDS with several parents is filed
          // under each.
          if(parent instanceof String) {
            transcripts.add((String)parent);
          } else {
            transcripts = (ArrayList<String>)parent;
          }
          for(String t: transcripts) {
            // Each parent is split on ':' and the second piece is the transcript key, so "a:b"
            // files under "b".
            String transcript = t.split(":")[1];
            List<Annotation> annots = subMap.get(transcript);
            if(annots==null) {
              annots = new ArrayList<>();
              subMap.put(transcript, annots);
            }
            annots.add(annot);
          }
        }
      }
      line = reader.readLine();
    }
    reader.close();
  }

  public static void main(String[] args) throws Exception {
   CDS cds = new CDS(new File("/net/genomelab/vol9/WS285/c_elegans.PRJNA13758.WS285.annotations.wormbase.gff3"));
  }
}
