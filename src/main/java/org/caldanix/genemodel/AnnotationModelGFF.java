package org.caldanix.genemodel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class AnnotationModelGFF extends AnnotationModel {

    /**
     * Reads the tab-separated file line by line. Every feature line becomes an entry in typeMap
     * under its type; exon lines are Exons. Lines with an ID also go into idMap, where a repeated
     * ID keeps the last line.
     * Each of a line's comma-separated Parents ("Transcript:X") files it in byParentMap under
     * "Transcript", then "X".
     */
    public AnnotationModelGFF(String annotationFile) throws Exception {
        // Passing nulls resets Annotation's static id, parent and name attribute names.
        super(null, null, null);

        FileReader filereader = new FileReader(annotationFile);
        BufferedReader reader = new BufferedReader(filereader);
        String line = reader.readLine();
        
        while(line!=null) {
            // header and comment lines are not features
            if(line.startsWith("#")) {
                line = reader.readLine();
                continue;
            }
            String[] tokens = line.split("\t");
            Annotation annot = tokens[2].equals("exon") ? new Exon(tokens) : new AnnotationGFF(tokens);
            
            String annotType = annot.getType();
            List<Annotation> annotList = typeMap.get(annotType);
            
            if(annotList==null) {
                annotList = new ArrayList<>();
                typeMap.put(annotType, annotList);
            }
            annotList.add(annot);
            
            String id = annot.getID();
            if(id != null) {
                idMap.put(id, annot);
            }
            String parents = (String)annot.getAttributeValue("Parent");
            if(parents != null) {
                for(String parent : parents.split(",")) {
                    putInMap(parent.split(":"), annot, byParentMap);
                }
            }
            
            line = reader.readLine();
        }
        
        reader.close();
    }
    
    public static void main(String[] args) throws Exception {
        AnnotationModelGFF gff3 = new AnnotationModelGFF("/net/labshare/vol9/References/WS245/AllWormBase.withTransposon.gff3");
        gff3.formTranscripts("Parent");
    }
}
