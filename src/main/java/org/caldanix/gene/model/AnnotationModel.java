/*
 * Holds the annotations of a gene model in indexes that addAnnotation fills together: one list in
 * insertion order, lists per gene id and per transcript id, and the set of chromosomes. The lookup
 * methods read those indexes. getExons and getExonBoundaries sort, deduplicate and renumber a
 * gene's exons. asTree builds a padded interval index of one annotation type, and
 * intervalTreesFromMap splits that index per contig. toBedFile and transcriptBedRecords turn each
 * selected gene's annotations into one BED record per transcript, with exon blocks and coding
 * bounds.
 */
package org.caldanix.gene.model;

import htsjdk.samtools.util.Interval;
import htsjdk.samtools.util.IntervalTree;
import htsjdk.samtools.util.IntervalTreeMap;

import java.io.File;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.caldanix.bedformat.ExtendedBed;

public class AnnotationModel implements Serializable{
  /**
   * Gene id to every annotation added with that id, in the order added; the TreeMap keeps ids
   * sorted for getAllGenes.
   */
  TreeMap<String,List<Annotation>> geneMap = new TreeMap<>();
  /**
   * Transcript id to its annotations; an annotation added with several transcript ids appears in
   * each of their lists.
   */
  TreeMap<String,List<Annotation>> transcriptMap = new TreeMap<>();
  /**
   * Every annotation added, with or without a gene or transcript, in insertion order; save and
   * asTree walk this list.
   */
  ArrayList<Annotation> all = new ArrayList<>();
  TreeSet<String> chromosomes = new TreeSet<>();
  
  /**
   * Number of annotations added with a non-null gene id.
   */
  int count;
  
  /**
   * @return the all
   */
  public List<Annotation> getAll() {
    return all;
  }
  
  /**
   * create an IntervalTreeMap containing the specified annotation type
   * @param type
   * @return 
   */
  public IntervalTreeMap asTree(String type) {
    return this.asTree(type, null, null);
  }
  
  /**
   * Same as the four-argument form with no 5' padding.
   */
  public IntervalTreeMap asTree(String type, String chromo, String attrValue) {
    return this.asTree(type, chromo, attrValue, 0);
  }
  
  /**
   * create an IntervalTree for the gene intervals of one chromosome 
   * @param type
   * @param chromo
   * @param attrValue
   * @return 
   */
  public IntervalTreeMap asTree(String type, String chromo, String attrValue, int pad5prime) {
    int n = 0;
    IntervalTreeMap ret = new IntervalTreeMap();
    for(Annotation annot: getAll()) {
      // The filters combine: type must match exactly, while a null chromo or attrValue turns that
      // filter off.
      if(annot.getType().equals(type)) {
        if(chromo==null || annot.getChromosome().equals(chromo)) {
          if(attrValue==null || annot.hasAttributeValue(attrValue)) {
            // True only for "-", and it fills Interval's negative-strand argument, so any other
            // strand value counts as positive.
            boolean strand = annot.getStrand().equals("-");
            Interval interval = new Interval(annot.getChromosome(), annot.getStart(), annot.getEnd(), strand, annot.getGeneName());
            // Padding extends only the 5' end: on the plus strand the start moves down, on the
            // minus strand the end moves up; pad 100 turns a minus-strand 1000-2000 into
            // 1000-2100.
            if(interval.isPositiveStrand()) {
              interval = interval.pad(pad5prime,0);
            } else {
              interval = interval.pad(0,pad5prime);
            }
            // Annotations whose padded intervals coincide share one entry: the first is stored
            // alone, a second turns the value into a list holding both, and later ones are
            // appended, so readers must handle both value kinds.
            Object prior = ret.get(interval);
            if(prior==null) {
              ret.put(interval, annot);
              n++;
            } else if(prior instanceof Annotation) {
              ArrayList<Annotation> list = new ArrayList<>();
              list.add((Annotation)prior);
              list.add(annot);
              n++;
              ret.put(interval, list);
            } else {
              ((List<Annotation>)prior).add(annot);     
               n++;         
            }          
          }
        }
      }
    }
    return ret;
  }
  
  /**
   * Splits the map into one IntervalTree per contig, keyed by contig name, and copies each value
   * unchanged, so a value is still an Annotation or a List as asTree stored it.
   */
  public TreeMap<String,IntervalTree> intervalTreesFromMap(IntervalTreeMap intervalMap) {
    TreeMap<String,IntervalTree> ret = new TreeMap<>();
    for(Object obj: intervalMap.keySet()) {
      Interval geneInterval = (Interval)obj;
      String chromo = geneInterval.getContig();
      Object annot = intervalMap.get(geneInterval);
      IntervalTree intervalTree = ret.get(chromo);
      if(intervalTree==null) {
        intervalTree = new IntervalTree();
        ret.put(chromo, intervalTree);
      }
      intervalTree.put(geneInterval.getStart(), geneInterval.getEnd(), annot);
    }
    return ret;
  }

  /**
   * transcript may be null, one String id, or a List of String ids, and the annotation is filed
   * under each id. A null gene leaves geneMap and count untouched, but the annotation still goes
   * into all and its chromosome is recorded.
   */
  public void addAnnotation(Annotation annot, String gene, Object transcript) {
    if(gene!=null) {
      List<Annotation> annots = geneMap.get(gene);
      if(annots==null) {
        annots = new ArrayList<>();
        geneMap.put(gene, annots);
      }
      annots.add(annot);
      count++;
      annot.setGene(gene);
    }
    if(transcript!=null) {
      if(transcript instanceof String) {
        addTranscriptAnnotation((String)transcript, annot);
      } else {
        for(Object obj: (List)transcript) {
          addTranscriptAnnotation((String)obj, annot);
        }
      }
      annot.setTranscript(transcript);
    }
    
    all.add(annot);
    
    this.chromosomes.add(annot.chromo);
  }
  
  
  public Set<String> getChromosomes() {
    return chromosomes;
  }
  
  private void addTranscriptAnnotation(String transcript, Annotation annot) {
    List<Annotation> annots = transcriptMap.get(transcript);
    if(annots==null) {
      annots = new ArrayList<>();
      transcriptMap.put(transcript, annots);
    }
    annots.add(annot);
  }
  
  /**
   * Returns null for an unknown gene id.
   */
  public List<Annotation> getGeneAnnotations(String gene) {
    return geneMap.get(gene);
  }
  
  /**
   * @param wbGene WormBase Gene ID
   * @return The gene annotation line from the GFF file
   */
  public Annotation getGeneAnnotation(String wbGene) {
    // Returns the first "gene" annotation in the id's list, or null when the id is unknown or has
    // none.
    List<Annotation> annots = getGeneAnnotations(wbGene);
    if(annots!=null) {
      for(Annotation annot: annots) {
        if(annot.getType().equals("gene")) {
          return annot;
        }
      }
    }
    return null;
  }
  
  public List<Annotation> getTranscriptAnnotations(String transcript) {
    return transcriptMap.get(transcript);
  }
  
  public Annotation getTranscriptAnnotation(String transcript) {
    List<Annotation> annotList = getTranscriptAnnotations(transcript);
    if(annotList==null) {
      return null;
    }
    // Picks the first annotation whose ID attribute contains "Transcript"; the cast assumes ID is
    // held as a single String.
    for(Annotation annot: getTranscriptAnnotations(transcript)) {
      Object id = annot.getAttributeValue("ID");
      if(id!=null) {
        String idStr = (String)id;
        if(idStr.contains("Transcript")) {
          return annot;
        }
      }
    }
    return  null;
  }
  
  /**
   * TreeMap's live key view, in sorted order, so later additions to the model show through it.
   */
  public Set<String> getAllGenes() {
    return geneMap.keySet();
  }
  
  public Set<String> getAllTranscripts() {
    return transcriptMap.keySet();
  }
  
  public String getGeneForTranscript(String transcript) {
    List<Annotation> list = getTranscriptAnnotations(transcript);
    for(Annotation annot: list) {
      if(annot.getType().equals("gene")) {
        return "";
      }
    }
    
    return "";
  }
  
  /**
   * A gene without "biotype" is tested on "gene_biotype" instead; a gene with neither never
   * matches, because equals on null is false.
   */
  public List<Annotation> getGenesByBiotype(String biotype) {
    ArrayList<Annotation> ret = new ArrayList<>();
    for(String wbGene: getAllGenes()) {
      Annotation geneAnnot = getGeneAnnotation(wbGene);
      if(geneAnnot!=null) {
        Object annotType = geneAnnot.getAttributeValue("biotype");
        if(annotType==null) {
          annotType = geneAnnot.getAttributeValue("gene_biotype");
        }
        if(biotype.equals(annotType)) {
          ret.add(geneAnnot);
        }
      }
    }
    return ret;
  }
  
  public List<Annotation> getExons(String wbGene) {
    ArrayList<Annotation> ret = new ArrayList<>();
    // The gene's list keeps insertion order, so exons are sorted before duplicates are looked for.
    for(Annotation annot: getGeneAnnotations(wbGene)) {
      if(annot.getType().equals("exon")) {
        ret.add(annot);
      }
    }
    
    if(!ret.isEmpty()) {
      sortAnnotations(ret);
      // sameExons is called again after each removal, and the index it returns is removed, until
      // it returns -1.
      int same = Exon.sameExons(ret);
      while(same!=-1) {
        ret.remove(same);
        same = Exon.sameExons(ret);
      }
      
      // IDs are written onto the shared Annotation objects, so exons read through any index carry
      // the numbers 1, 2, 3 in start order.
      int i =1;
      for(Annotation exon: ret) {
        exon.setID(Integer.toString(i));
        i++;
      }
    }
    
    return ret;
  }
  
  /**
   * Orders by start, then by length: of two exons starting at 500 with lengths 80 and 40, the one
   * of length 40 comes first.
   */
  public static void sortAnnotations(List<Annotation> exons) {
    exons.sort(new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        Annotation a1 = (Annotation)o1;
        Annotation a2 = (Annotation)o2;
        int ret = Integer.compare(a1.getStart(), a2.getStart());
        if(ret == 0) {
          ret = Integer.compare(a1.getLength(), a2.getLength());
        }
        return ret;
      }
    });
  }
  
  /**
   * Each deduplicated exon gives a start and an end boundary, and the combined list is then
   * ordered with AnnotationBoundary's comparator instead of staying in exon order.
   */
  public List<AnnotationBoundary> getExonBoundaries(String wbGene) {
    List<AnnotationBoundary> ret = new ArrayList<>();
    List<Annotation> exons = getExons(wbGene);
    for(Annotation exon: exons) {
      ret.add(new AnnotationStart(exon.start));
      ret.add(new AnnotationEnd(exon.end));
    }
    ret.sort(AnnotationBoundary.getComparator());
    return ret;
  }
  
  /**
   * Writes every annotation in insertion order through its own print method.
   */
  public void save(PrintStream stream) {
    for(Annotation annot: all) {
      annot.print(stream);
    }
  }
  
  public void toBedFile(Set<String> bioTypes, File bedFile) throws Exception {
    // The file is created or truncated here, before any gene is tested, so it exists even when no
    // gene matches.
    PrintStream stream = new PrintStream(bedFile);
    
    // Genes are grouped by chromosome and ordered by start. Two genes on one chromosome with the
    // same start keep only the one visited last. Ids without a "gene" annotation are skipped.
    TreeMap<String,TreeMap<Integer,Annotation>> sortedGenes = new TreeMap<>();
    for(String wbGene: getAllGenes()) {
      Annotation geneAnnot = getGeneAnnotation(wbGene);
      if(geneAnnot==null) {
        continue;
      }
      // The biotype is read only from "gene_biotype" here, unlike getGenesByBiotype.
      String bioType = (String)geneAnnot.getAttributeValue("gene_biotype");
      if(bioTypes.contains(bioType)) {
        String geneName = (String)geneAnnot.getAttributeValue("gene_name");
        String chromo = geneAnnot.getChromosome();
        int start = geneAnnot.getStart();
        TreeMap<Integer,Annotation> chromoAnnots = sortedGenes.get(chromo);
        if(chromoAnnots==null) {
          chromoAnnots = new TreeMap<>();
          sortedGenes.put(chromo, chromoAnnots);
        }
        chromoAnnots.put(start, geneAnnot);
      }
    }
    
    for(String chrom: sortedGenes.keySet()) {
      TreeMap<Integer,Annotation> chromoAnnots = sortedGenes.get(chrom);
      for(Integer start: chromoAnnots.keySet()) {
        Annotation geneAnnot = chromoAnnots.get(start);
        // All of the gene's annotations are passed, not only its gene line, because the BED
        // records are built from its transcripts and exons.
        List<Annotation> list = this.getGeneAnnotations(geneAnnot.getGeneID());
        for(ExtendedBed bed: transcriptBedRecords(list)) {
          stream.println(bed.toString());
        }
      }
    }    
    stream.close();
  }
  
  /**
   * Walks annots in order and carries state between them: the latest gene line supplies GeneName,
   * and the latest transcript receives the exons and codons that follow. Each transcript must
   * therefore come after its gene line and before its parts.
   */
  public List<ExtendedBed> transcriptBedRecords(List<Annotation> annots) {
    String geneName = null;
    ExtendedBed rec = null;
    Annotation transcriptAnnot = null;
    ArrayList<ExtendedBed> recs = new ArrayList<>();
    for(Annotation annot: annots) {
      if(annot.getType().equals("gene")) {
        geneName = (String)annot.getAttributeValue("gene_name");
      } else if(annot.getType().equals("transcript")) {
        transcriptAnnot = annot;
        // GFF coordinates are 1-based and inclusive while BED starts are 0-based, so start-1 with
        // the same end covers the same bases; the score is always 0.
        rec = new ExtendedBed(annot.getChromosome(), annot.getStart()-1, annot.getEnd(), annot.getTranscript(), 0, annot.getStrand());
        rec.setFieldValue("GeneName", geneName);
        recs.add(rec);
      } else if(annot.getType().equals("exon")) {
        // Block size counts both end bases and the offset is taken from the transcript start: an
        // exon 1100-1199 in a transcript starting at 1000 gives size 100 and offset 100.
        rec.addBlock(1+annot.getEnd()-annot.getStart(), annot.getStart()-transcriptAnnot.getStart());
      } else if(annot.getType().equals("start_codon") || annot.getType().equals("stop_codon")) {
        // The thick part runs between the codons; on the minus strand the start codon is its
        // high end. BED starts are 0-based.
        if(annot.getType().equals("start_codon") == annot.getStrand().equals("+")) {
          rec.setThickStart(annot.getStart()-1);
        } else {
          rec.setThickEnd(annot.getEnd());
        }
      }
    }
    
    return recs;
  }
  
  /**
   * Keeps the first mRNA annotation found for each transcript id; each later one for the same id
   * is only reported on standard output.
   */
  public TreeMap<String,Annotation> all_mRNA() {
    TreeMap<String,Annotation> ret = new TreeMap<>();
    
    for(Map.Entry<String,List<Annotation>> e: transcriptMap.entrySet()) {
      String transcriptID = e.getKey();
      for(Annotation annot: e.getValue()) {
        if(annot.type.equals("mRNA")) {
          if(ret.get(transcriptID)==null) {
            ret.put(transcriptID, annot);
          } else {
            System.out.printf("Duplicate mRNA: %s\n",transcriptID);
          }
        }
      }
    }
    return ret;
  }
  
  public static void main(String[] args) throws Exception {
    ModelFromGFF gff3 = new ModelFromGFF(new File("/net/genomelab/vol9/References/WS260/c_elegans.PRJNA13758.WS260.annotations.WormBase.gff3"));
    String[] names = gff3.geneNameTriplet("apl-1");
    gff3.getTranscriptsForGene(names[2]);
  }
}
