/*
 * Wraps an IntervalTreeMap of gene intervals built by AnnotationModel.asTree. It keeps only genes
 * with an attribute value, "biotype=protein_coding" unless one is given, and optionally only one
 * chromosome. Each interval is padded at its 5' end. overlapping queries the tree of the
 * chromosome given at construction and returns the genes there that overlap a range, less any
 * excluded gene names.
 */
package org.caldanix.gene.model;

import htsjdk.samtools.util.IntervalTree;
import htsjdk.samtools.util.IntervalTreeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class GeneIntervals {
  /**
   * Chromosome used both to filter genes and to pick the tree in getTree(); null in the
   * constructors that take no chromosome.
   */
  String chromo;
  IntervalTreeMap geneIntervalMap;
   
  public GeneIntervals(AnnotationModel annotModel, int pad) {
    this(null, annotModel, "biotype=protein_coding", pad);
  }
  
  public GeneIntervals(AnnotationModel annotModel) {
    this(null, annotModel, "biotype=protein_coding", 0);
  }
  
  public GeneIntervals(String chromo, AnnotationModel annotModel) {       
    this(chromo, annotModel, "biotype=protein_coding");
  }
  
  public GeneIntervals(String chromo, AnnotationModel annotModel, String attr) {
    this(chromo, annotModel, attr, 0);
  }
  
  public GeneIntervals(String chromo, AnnotationModel annotModel, String attr, int pad5prime) {
    this.chromo = chromo;
    geneIntervalMap = annotModel.asTree("gene", chromo, attr, pad5prime);
  }
  
  /**
   * return all genes in the model whose intervals overlap the give interval except for those in the excludes parameter
   * @param start
   * @param end
   * @param excludes a list of genes to be exluded from the tested genes
   * @return 
   */
  public List<Annotation> overlapping(int start, int end, List<Annotation> excludes) {
    // Exclusion is by gene name, so any annotation sharing a name with an excluded one is dropped.
    Set<String> set = new TreeSet<>();
    for(Annotation exclude : excludes) {
      set.add(exclude.getGeneName());
    }
    List<Annotation> ret = new ArrayList<>();
    // Overlap is tested against the padded intervals: with pad 100, a plus-strand gene starting at
    // 1000 overlaps a query that ends at 950.
    Iterator iter = getTree().overlappers(start, end);
    while(iter.hasNext()) {
      IntervalTree.Node node = (IntervalTree.Node)iter.next();
      // A node holds one Annotation, or a List when genes share the interval (see asTree).
      Object value = node.getValue();
      List<Annotation> annots = value instanceof List ? (List<Annotation>)value : List.of((Annotation)value);
      for(Annotation annot : annots) {
        if(!set.contains(annot.getGeneName())) {
          ret.add(annot);
        }
      }
    }
    return ret;
  }
  
  public IntervalTreeMap getMap() {
    return this.geneIntervalMap;
  }
  
  public IntervalTree getTree() {
    return geneIntervalMap.debugGetTree(chromo);
  }
  
  /**
   * Returns null for a contig that has no stored gene.
   */
  public IntervalTree getTree(String chr) {
    return geneIntervalMap.debugGetTree(chr);
  }
 
  
  public static void main(String[] args) throws Exception {
    File gffFile = new File("/net/genomelab/vol9/References/WS280/c_elegans.PRJNA13758.WS280.annotations.wormbase.gff3");
    // The static flag is set before the model is loaded, so it is in effect while the annotations
    // are read.
    Annotation.remapChromo = true;
    ModelFromGFF gff = new ModelFromGFF(gffFile);
    GeneIntervals geneInts = new GeneIntervals(gff);
    
    for(String chr: gff.getChromosomes()) {
      IntervalTreeMap map = geneInts.getMap();
      IntervalTree tree = geneInts.getMap().debugGetTree(chr);
      Iterator iter = tree.iterator();
      
      while(iter.hasNext()) {
        iter.next();
      }
    }
  }
}
