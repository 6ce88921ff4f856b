/*
 * Writes transcript sequences in FASTA form: parent groups come from the AnnotationModel, their
 * exons go to GenomeSequence.getExonSequence, and each result is printed under the parent's name
 * in 60-character lines. reportParentType selects parents by byParentMap prefix and child type,
 * while reportByParentType groups exons by an attribute and keeps parents whose idMap entry has a
 * wanted type. main wires a GFF3 model, chromosome renames and a genome file to one output file.
 */
package org.caldanix.genemodel;

import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Transcriptome {

    AnnotationModel model;
    GenomeSequence genome;

    public Transcriptome(AnnotationModel model, GenomeSequence genome) {
        this.genome = genome;
        this.model = model;
    }

    public void reportParentTypes(PrintStream stream, String[] parentTypes, String subtype) {
        // Each prefix is written on its own, so a parent filed under two prefixes is printed
        // twice.
        for (String parentType : parentTypes) {
            this.reportParentType(stream, parentType, subtype);
        }
    }

    public void reportParentType(PrintStream stream, String parentTypePrefix, String subtype) {
        TreeMap<String, List<Annotation>> annotMap = model.getAnnotationsByParentPrefix(parentTypePrefix, subtype);
        for (Map.Entry<String, List<Annotation>> entry : annotMap.entrySet()) {
            // getExons keeps only Exon children, sorted into genomic order before the sequence is
            // built.
            List<Annotation> exons = model.getExons(entry.getValue());

            String sequence = genome.getExonSequence(exons);
            reportSequence(stream, entry.getKey(), sequence);
        }
    }
    
    public void reportByParentType(PrintStream stream, String attrName, Set<String> parentTypes) {
        // Keys are whole attribute values such as "Transcript:X", each holding its exons sorted
        // with Annotation.comparer.
        TreeMap<String,List<Annotation>> parentMap = model.formTranscripts(attrName);
        for(String parent : parentMap.keySet()) {
            boolean found = false;
            // The idMap lookup uses the whole key, so a parent matches only if some line has
            // exactly that ID.
            Object annotsByID = model.getAnnotations(parent);
            if(annotsByID instanceof Annotation) {
                Annotation annot = (Annotation)annotsByID;
                // A single annotation counts when its own type is one of parentTypes.
                found = parentTypes.contains(annot.getType());
            } else if(annotsByID != null) {
                // Any idMap value that is not a single Annotation is treated as a List; a parent
                // with no ID line is not written.
                for(Annotation annot : (List<Annotation>)annotsByID) {
                    if(parentTypes.contains(annot.getType())) {
                        found = true;
                        break;
                    }
                }                
            }
            if(found) {
                // This list was already sorted by formTranscripts, so it goes straight to the
                // genome.
                List<Annotation> exons = parentMap.get(parent);
                String sequence = genome.getExonSequence(exons);
                reportSequence(stream,parent,sequence);
                List<Annotation> annots = parentMap.get(parent);
                for(Annotation annot : annots) {
                    if(parentTypes.contains(annot.getType())) {
                    }
                }
            } else {
            }
        }
    }

    private void reportSequence(PrintStream stream, String label, String seq) {
        // The label keeps only the text after the first colon, so "Transcript:ABC" prints as
        // ">ABC".
        if(label.contains(":")) {
            label = label.split(":")[1];
        }
        int len = seq.length();
        stream.printf(">%s\n", label);
        // A 130-base sequence prints lines of 60, 60 and 10; an empty sequence prints only the
        // header.
        for (int index = 0; index < len; index += 60) {
            stream.printf("%s\n", seq.substring(index, Math.min(len, index + 60)));
        }
        // Flushing after each record writes it out at once through a buffered stream.
        stream.flush();
    }

    public static void main(String[] args) throws Exception {
        
        File gtf = new File("/net/labshare/vol9/References/WS245/AllWormBase.withTransposon.gff3");
        // Maps the file's chromosome names to chr-prefixed names; it is filled before the model is
        // built.
        Annotation.chromoRenameMap = new TreeMap<>();
        Annotation.chromoRenameMap.put("I","chrI");
        Annotation.chromoRenameMap.put("II","chrII");
        Annotation.chromoRenameMap.put("III","chrIII");
        Annotation.chromoRenameMap.put("IV","chrIV");
        Annotation.chromoRenameMap.put("V","chrV");
        Annotation.chromoRenameMap.put("X","chrX");
        Annotation.chromoRenameMap.put("MtDNA","chrM");
        
        File genome = new File("/net/labshare/vol9/References/WS245/c_elegans.PRJNA13758.WS245.genomic.renamed.fa");
        
        AnnotationModelGFF model = new AnnotationModelGFF(gtf.getPath());
        
        GenomeSequence genomeSeq = new GenomeSequence(genome.getPath());
        Transcriptome xome = new Transcriptome(model, genomeSeq);

        // Only exon parents whose ID line is an mRNA or pseudogenic_transcript are written.
        TreeSet<String> types = new TreeSet<>();
        types.add("mRNA");
        types.add("pseudogenic_transcript");
        
        PrintStream stream = new PrintStream("/net/labshare/vol9/References/WS245/mRNA.pseudo.xome.fa");
        
        // "Parent" groups each exon under every transcript listed in its Parent attribute.
        xome.reportByParentType(stream, "Parent", types);
    }
}
