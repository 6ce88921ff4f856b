/*
 * Indexes a GFF3 file in one pass into idMap (type, then ID, then record) and childrenMap (parent
 * ID, then child type, then records), and records chromosome sizes from sequence-region headers.
 * When typeSet is non-empty, only the types it holds are read. Queries walk these maps: children
 * of an ID sorted by start, one transcript per distinct TSS, and a gene's exons merged across all
 * of its mRNAs. Subclasses supply getBaseGene.
 */
package org.caldanix.gene.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public abstract class ModelGFF  {

	
	File file;
	
	/**
	 * A null or empty set keeps every type.
	 */
	Set<String> typeSet;
	
	/**
	 * this TreeMap is indexed by type and then ID, the values are GFF Annotations
	 */
	TreeMap<String,TreeMap<String,Annotation>> idMap = new TreeMap<>();
	
	/**
	 * This TreeMap is indexed by ID, the value it references is a TreeMap indexed by type
	 * of annotation parented by this ID. The final level is a list of annotations
	 */
	TreeMap<String,TreeMap<String,List<Annotation>>> childrenMap = new TreeMap<>();
	
	TreeMap<String,Integer> chromoSizes = new TreeMap<>(); // chromosome sizes referenced by name

	/**
	 * Reads nothing; setFile must be called before any query returns data.
	 */
	public ModelGFF(Set<String> typeSet) {
		this.typeSet = typeSet;	
	}
	
	public ModelGFF(File file)  throws Exception{
		this(file,null);
	}
	
	public ModelGFF(File file,Set<String> typeSet)  throws Exception {
		this.file = file;
		this.typeSet = typeSet;
		readFile();
	}
	
	/**
	 * Reads into the existing maps without clearing them, so entries from an earlier file stay.
	 */
	public void setFile(File file) throws Exception {
		this.file = file;
		readFile();
	}
	
	public void readFile() throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = reader.readLine();
		while(line != null) {
			if(line.isEmpty() || line.charAt(0) == '#') {
				if(line.contains("sequence-region")) {
					String[] tokens = line.split(" ");
					chromoSizes.put(Annotation.remapChromo(tokens[1]), Integer.valueOf(tokens[3]));
				}
				line = reader.readLine();
				continue;
			}
			String tokens[] = line.split("\t");
			Annotation annot = new AnnotationGFF(tokens);
			String id = (String)annot.getAttributeValue("ID");
			String type = annot.getType();
			// The filter is applied before indexing, so a filtered-out record is neither indexed
			// by ID nor listed as anyone's child.
			if(typeSet != null && !typeSet.isEmpty() && !typeSet.contains(type)) {
				line = reader.readLine();
				continue;
			}
			if(id != null) {
				TreeMap<String, Annotation> map = idMap.get(type);
				if(map == null) {
					map = new TreeMap<>();
					idMap.put(type, map);
				}
				// If an ID appears twice within one type, the later record replaces the earlier
				// one.
				map.put(id, annot);
			}
			Object parentObj = annot.getAttributeValue("Parent");
			if(parentObj != null) {
				List<String> parents = null;
				// A single parent is wrapped in a list so both Parent shapes share the loop below;
				// a record with several parents is listed as a child of each of them.
				if(parentObj instanceof String) {
					parents = new ArrayList<>();
					parents.add((String)parentObj);
				}
				else {
					parents = (List<String>)parentObj;
				}
				for(String parent : parents) {
					TreeMap<String, List<Annotation>> map = childrenMap.get(parent);
					if(map == null) {
						map = new TreeMap<>();
						childrenMap.put(parent, map);
					}
					List<Annotation> annots = map.get(annot.getType());
					if(annots == null) {
						annots = new ArrayList<Annotation>();
						map.put(annot.getType(), annots);
					}
					annots.add(annot);
				}
			}
			line = reader.readLine();			
		}
		reader.close();
	}
	
	/**
	 * Return the basic absolute gene ID for the submitted name
	 */
	public abstract String getBaseGene(String unqualifiedName);
	
	public Collection<Annotation> getAnnotationsByType(String annotType){
		// A type that was never read makes idMap.get return null, and calling values() on it
		// throws NullPointerException.
		return this.idMap.get(annotType).values();
	}
	
	public Integer getChromosomeSize(String chromo) {
		return this.chromoSizes.get(chromo);
	}
	
	public TreeMap<String,Integer> getChromosomeSizes(){
		return chromoSizes;
	}
	
	public Annotation getAnnotation(String type,String id) {
		TreeMap<String, Annotation> map = idMap.get(type);
		if(map != null) {
			return map.get(id);
		}
		return null;
	}
	
	/**
	 * Returns children of the given ID of the given type, sorted by start
	 */
	public List<Annotation> getChildren(String id,String annotType){
		TreeMap<String, List<Annotation>> annotMap = childrenMap.get(id);
		if(annotMap != null) {
			List<Annotation> annots = annotMap.get(annotType);
			if(annots != null) {
				// Sorts the stored list in place, so later callers and geneExons see start order;
				// null is returned when the ID has no children of that type.
				Collections.sort(annots, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						Annotation a1 = (Annotation)o1;
						Annotation a2 = (Annotation)o2;
						return Integer.compare(a1.getStart(),a2.getStart());
					}
				});
			}
			return annots;
		}
		return null;
	}
	
	/**
	 * Keeps one mRNA per TSS, preferring the longer one: two mRNAs at TSS 1000 with lengths 300
	 * and 500 leave the 500 one, and on equal lengths the one met first stays.
	 */
	public TreeMap<Integer,Annotation> uniqueTSS(String geneID){
		TreeMap<Integer,Annotation> ret = new TreeMap<>(); // key is TSS
		List<Annotation> mRNAs = getChildren(geneID, "mRNA");
		if(mRNAs != null) {
			for(Annotation mRNA : mRNAs) {
				int tss = TSS(mRNA);
				Annotation current = ret.get(tss);
				if(current == null || mRNA.getLength()>current.getLength()) {	
					ret.put(tss, mRNA);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Build the exon structure of the gene as a List of Annotations sorted by start
	 */
	public List<Annotation> geneExons(String geneID){
		List<Annotation> exonsReturn = new ArrayList<>();
		TreeMap<String,List<Annotation>> geneMap = this.childrenMap.get(geneID);
		if(geneMap != null) {
			List<Annotation> mRNAs = geneMap.getOrDefault("mRNA", Collections.emptyList());
			for(Annotation mRNA : mRNAs) {
				String transcriptID = (String)mRNA.getAttributeValue("ID");
				TreeMap<String,List<Annotation>> transcriptMap = this.childrenMap.getOrDefault(transcriptID, new TreeMap<>());
				List<Annotation> transcriptExons = transcriptMap.getOrDefault("exon", Collections.emptyList());
				for(Annotation transcriptExon : transcriptExons) {
					if(exonsReturn.isEmpty()) {
						exonsReturn.add(copy(transcriptExon));
					}
					else {
						// The first kept exon that overlaps becomes the target, and each further
						// overlapping one is folded into it and removed. With [100,200] and
						// [300,400] kept and a new exon [150,350], the result is a single exon
						// [100,400].
						Annotation overlaps = null;
						for(Iterator<Annotation> iter = exonsReturn.iterator(); iter.hasNext();) {
							Annotation returnExon = iter.next();
							if(overlap(returnExon,transcriptExon)) {
								if(overlaps == null) {
									overlaps = returnExon;
								}
								else {
									// the exon bridges two kept exons, which become one
									expand(overlaps,returnExon.getStart(),returnExon.getEnd());
									iter.remove();
								}
							}
						}
						if(overlaps != null) {
							expand(overlaps,transcriptExon.getStart(),transcriptExon.getEnd());
						}
						else {
							exonsReturn.add(copy(transcriptExon));	
						}
					}
				}
			}
		}
		Collections.sort(exonsReturn, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Annotation a1 = (Annotation)o1;
				Annotation a2 = (Annotation)o2;
				return Integer.compare(a1.getStart(),a2.getStart());
			}
		});
		return exonsReturn;
	}
	
	/**
	 * Uses closed intervals, so exons that share an end coordinate count as overlapping: [1,10]
	 * and [10,20] do.
	 */
	static boolean overlap(Annotation a1,Annotation a2) {
		if(a2.getStart() > a1.getEnd()) {
			return false;
		}
		if(a2.getEnd() < a1.getStart()) {
			return false;
		}
		return true;
	}
	
	static void expand(Annotation annot,int start,int end) {
		annot.setStart(Math.min(annot.getStart(), start));
		annot.setEnd(Math.max(annot.getEnd(), end));
	}
	
	/**
	 * A copy that expand can change without changing the exon held in the model.
	 */
	static Annotation copy(Annotation annot) {
		Annotation ret = new AnnotationGFF();
		ret.id = annot.id;
		ret.gene_id = annot.gene_id;
		ret.transcript_id = annot.transcript_id;
		ret.chromo = annot.chromo;
		ret.source = annot.source;
		ret.type = annot.type;
		ret.phase = annot.phase;
		ret.start = annot.start;
		ret.end = annot.end;
		ret.strand = annot.strand;
		ret.attributes.putAll(annot.attributes);
		return ret;
	}
	
	/**
	 * Any strand other than "-", including ".", uses the start.
	 */
	public static int TSS(Annotation annot) {
		if(annot.getStrand().equals("-")) {
			return annot.getEnd();
		}
		else {
			return annot.getStart();
		}
	}
	
	/**
	 * Collects the prefixes before the first colon of every parent key and ID, and the chromosomes
	 * of the fly model's mRNAs; the sets are built but not printed.
	 */
	public static void main(String[] args) throws Exception {
		ModelGFF wormModel = new ModelGFF_Worm(new File("/net/genomelab/vol9/WS285/c_elegans.PRJNA13758.WS285.annotations.allwormbase.gff3"));
		TreeSet<String> parentLabels = new TreeSet<>();
		for(String parent : wormModel.childrenMap.keySet()) {
			parentLabels.add(parent.split(":")[0]);
		}
		TreeSet<String> idLabels = new TreeSet<>();
		for(String type : wormModel.idMap.keySet()) {
			TreeMap<String, Annotation> idMap = wormModel.idMap.get(type);
			for(String id : idMap.keySet()) {
				idLabels.add(id.split(":")[0]);
			}
		}
		ModelGFF gff = new ModelGFF_Fly(new File("/net/genomelab/vol9/dm6/dmel-all-r6.49.flybase.gff3"));
		TreeSet<String> chromosomes = new TreeSet<>();
		for(Annotation annot : gff.getAnnotationsByType("mRNA")) {
			chromosomes.add(annot.getChromosome());
		}
				
	}
}
