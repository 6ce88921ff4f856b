/*
 * Builds a gene annotation model from a GFF3 file in two passes over the file. The first pass
 * records chromosome sizes from sequence-region headers, indexes top-level gene records together
 * with their locus and sequence_name aliases, and maps each child ID to its Parent. The second
 * pass attaches every record that has a Parent to a gene, and to a transcript where one applies,
 * through the inherited addAnnotation. Lookups turn locus or sequence names into WBGene IDs
 * through wbGenes before asking the superclass. Several methods read a delimited text file and
 * write it back with gene name columns added.
 */
package org.caldanix.gene.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ModelFromGFF extends AnnotationModel implements Serializable{
	/**
	 * Records that have a Parent but no ID, and whose parent prefix is not Transcript, Pseudogene
	 * or CDS; they are kept here and not attached to any gene.
	 */
	ArrayList<Annotation> othersNoID = new ArrayList<>();

	/**
	 * Records that have both a Parent and an ID, where the ID starts with none of Transcript, CDS
	 * or Pseudogene.
	 */
	ArrayList<Annotation> othersByID = new ArrayList<>();

	/**
	 * Maps a record ID to its single Parent string, filled in the first pass for non-CDS records
	 * with one parent; the second pass climbs from a transcript to its gene through it.
	 */
	TreeMap<String,String> parentMap = new TreeMap<>();
	
	TreeMap<String,String> wbGenes = new TreeMap<>();// key is seq name or locus to wbgene
	
	File gff = null;
	
	/**
	 * Starts as null, so buildModel returns at once until a remap flag has been supplied.
	 */
	Boolean remap = null;
	
	TreeMap<String,Integer> chromoSizes = new TreeMap<>(); // chromosome sizes referenced by name
	
	/**
	 * Leaves gff and remap null, so nothing is built until both setFile and setRemapChromosome
	 * have run; the aliases go into the static map that every instance shares.
	 */
	public ModelFromGFF() {
		aliasMap.put("flt-1", "WBGene00001470");
		aliasMap.put("dox-1", "WBGene00013128");
		
		System.out.println("ModelFromGFF");
	}
	
	public ModelFromGFF(File gff) throws Exception {
		this();
		this.gff = gff;
		// Copies the static Annotation.remapChromo flag at construction, so a later change to that
		// flag does not reach this instance.
		this.remap = Annotation.remapChromo;
		buildModel();
		
	}
	
	private void addAliasesForWBGene() {
		
	}
	
	public void setFile(String gffFile) throws Exception {
		System.out.println("ModelFromGFF: setFile");
		this.gff = new File(gffFile);
		buildModel();
	}
	
	public void setRemapChromosome(Boolean remap) throws Exception {	
		System.out.println("ModelFromGFF: remap");
		this.remap = remap;
		buildModel();
	}
	
	/**
	 * Gives the distance from loc to the stored chromosome size: for a size of 1000 and loc 250 it
	 * returns 750. The name must match a key as stored after remapChromo, or unboxing the null
	 * lookup throws NullPointerException.
	 */
	public int complement(String ch,int loc) {
		return this.chromoSizes.get(ch).intValue() - loc;
	}
	
	public Integer getChromosomeSize(String chromo) {
		return this.chromoSizes.get(chromo);
	}
	
	public TreeMap<String,Integer> getChromosomeSizes(){
		return chromoSizes;
	}
	
	/**
	 * Declared final because the constructor calls it, so a subclass cannot replace the build that
	 * runs during construction.
	 */
	public final void buildModel() throws Exception {
		if(remap == null || gff == null) {
			return;
		}
		
		System.out.println("ModelFromGFF: buildModel");
		int geneCount = 0;
		int nonGeneCount = 0;
		BufferedReader reader = new BufferedReader(new FileReader(gff));
		String line = reader.readLine();
		while(line != null) {
			// Empty lines are skipped like comment lines.
			if(line.isEmpty() || line.charAt(0) == '#') {
				// keep chromosome sizes
				if(line.contains("sequence-region")) {
					// A header such as "##sequence-region chrX 1 5000" splits on single spaces, so
					// tokens[1] is the name and tokens[3], the end coordinate, is stored as the
					// size.
					String[] tokens = line.split(" ");
					chromoSizes.put(Annotation.remapChromo(tokens[1]), Integer.valueOf(tokens[3]));
				}
				line = reader.readLine();
				continue;
			}
			String tokens[] = line.split("\t");
			Annotation annot = new AnnotationGFF(tokens);
			Object p = annot.getAttributeValue("Parent");
			// Only records without a Parent can become genes, and only type "gene" records that
			// carry a Name are added.
			if(p == null) {    // no parent
				String gene = null;
				if(annot.getType().equals("gene")) {
					gene = (String)annot.getAttributeValue("Name");
					geneCount++;
				}
				if(gene != null) {
					addAnnotation(annot,gene,null);
					// Genes named with the WBGene prefix get their locus and sequence_name
					// registered as keys that lead back to them.
					if(gene.startsWith("WBGene")) {
						Object locus = annot.getAttributeValue("locus");
						if(locus != null) {
							wbGenes.put((String)locus,gene);
						}
						Object obj = annot.getAttributeValue("sequence_name");
						if(obj != null) {
							wbGenes.put((String)obj, gene);
						}
					}
				}
			}
			else {
				// A String Parent means a single parent; records whose Parent is a list are not
				// entered in parentMap, and CDS records are skipped here.
				if(p instanceof String) {
					if(!annot.getType().equals("CDS")) {
						String id = (String)annot.getAttributeValue("ID");
						if(id != null) {
							parentMap.put(id,((String)p));
						}
					}
				}
			}
			line = reader.readLine();	
		}
		
		reader.close();
		
		// now add in the alias wbgene names
		wbGenes.putAll(aliasMap);
		
		// now everything with a parent field
		reader = new BufferedReader(new FileReader(gff));
		line = reader.readLine();
		while(line != null) {
			if(line.isEmpty() || line.charAt(0) == '#') {
				line = reader.readLine();
				continue;
			}
			String tokens[] = line.split("\t");
			Annotation annot = new AnnotationGFF(tokens);
			if(annot.getType().equals("exon")) {
				annot = new Exon(tokens);
			}
			Object p = annot.getAttributeValue("Parent");
			if(p != null) {  
				nonGeneCount++;
				if(p instanceof String) {
					String parent = (String)p;
					String id = (String)annot.getAttributeValue("ID");
					String name = (String)annot.getAttributeValue("Name");
					if(id != null ) {
						// IDs and parents have the form "Prefix:value", and split(":")[1] takes
						// the value: a Parent of "Gene:WBGene00000001" gives "WBGene00000001".
						if( id.startsWith("Transcript")) {
							addAnnotation(annot,parent.split(":")[1],name);		
						}
						else if(id.startsWith("CDS")) {
							if(tokens[2].equals("mRNA")) {
								addAnnotation(annot,parent.split(":")[1],name);								
							}
							else {
								// For a CDS that is not of type mRNA, the parent is a transcript.
								// Parent "Transcript:X.1" gives transcript X.1, and parentMap then
								// gives that transcript's "Gene:..." parent, whose value is the
								// gene.
								String transcript = parent.split(":")[1];
								String gene = parentMap.get(parent).split(":")[1];
								addAnnotation(annot,gene,transcript);								
							}
						}
						else if(id.startsWith("Pseudogene")) {
							addAnnotation(annot,parent.split(":")[1],name);	
						}
						else {
							othersByID.add(annot);
						}
					}
					else {
						if(parent.startsWith("Transcript")) {
							// A transcript parent with no parentMap entry throws
							// NullPointerException, which is caught, so such records are silently
							// dropped; the Pseudogene and CDS branches below have no catch and
							// would throw out of buildModel.
							try {
								String gene = parentMap.get(parent).split(":")[1];
								addAnnotation(annot,gene,parent.split(":")[1]);
							}
							catch(Exception exc) {
							}
						}
						else if(parent.startsWith("Pseudogene")) {
							String pseudogenic_transcript = parent.split(":")[1];
							String gene = parentMap.get(parent).split(":")[1];
							addAnnotation(annot,gene,pseudogenic_transcript);
						}
						else if(parent.startsWith("CDS")) {
							String transcript = parent.split(":")[1];
							String gene = parentMap.get(parent).split(":")[1];
							addAnnotation(annot,gene,transcript);
							
						}
						else {
							othersNoID.add(annot);
						}
					}
				}
				else {
					// When there are several parents, the gene comes from the first parent's
					// parentMap entry only. Each parent loses any prefix: "Transcript:A.1" and
					// "Transcript:A.2" become the transcripts [A.1, A.2].
					List<String> parents = (List<String>)p;
					String gene = parentMap.get(parents.get(0));
					if(gene.contains(":")) {
						gene = gene.split(":")[1];
					}
					List<String> transcripts = new ArrayList<>();
					for(String parent : parents) {
						String transcript = parent;
						if(transcript.contains(":")) {
							transcript = transcript.split(":")[1];
						}
						transcripts.add(transcript);
					}
					addAnnotation(annot,gene,transcripts);
				}
			}
			line = reader.readLine();
		}
		reader.close();
	}

	public void formExonGFF(File outGFF) {
		Set<String> genes = getAllGenes();
		for(String gene : genes) {
			Set<Annotation> exonSet =new TreeSet<>();
			List<Annotation> exons = new ArrayList<>();
			List<Annotation> annots = getGeneAnnotations(gene);
			for(Annotation annot : annots) {
				if(annot.getType().equals("exon")) {
					exons.add(annot);
					exonSet.add(annot);
				}
			}
		}
	}
	
	/**
	 * Writes every annotation of each gene whose key starts with WBGene as GTF, in the order
	 * getAllGenes gives.
	 */
	public void formGTF(PrintStream stream) {
		Set<String> genes = getAllGenes();
		for(String gene : genes) {
			if(!gene.startsWith("WBGene")) {
				continue;
			}
			for(Annotation annot : getGeneAnnotations(gene)) {
				annot.printAsGTF(stream);
			}
		}
		return;
	}
	
	/**
	 * Collects the gene's mRNA and pseudogenic_transcript records in Annotation's natural order,
	 * and returns an empty list for an unknown gene.
	 */
	public List<Annotation> getTranscriptsForGene(String gene){
		ArrayList<Annotation> ret = new ArrayList<>();
		List<Annotation> geneAnnots= getGeneAnnotations(gene);
		if(geneAnnots == null) {
			return ret;
		}
		for(Annotation annot: geneAnnots) {
			if(annot.getType().equals("mRNA") || annot.getType().equals("pseudogenic_transcript")) {
				ret.add(annot);
			}
		}
		ret.sort(null);
		return ret;
		
	}
	
	public String getWBGene(String seqName) {
		return wbGenes.get(seqName);
	}

	/**
	 * Accepts a WBGene ID directly, or a locus or sequence name translated through wbGenes; a name
	 * with no entry gives null.
	 */
	@Override
	public Annotation getGeneAnnotation(String name){ 
		String wbGene = name;
		if(!name.startsWith("WBGene")) {
			wbGene = wbGenes.get(name);
		}
		if(wbGene != null) {
			return super.getGeneAnnotation(wbGene);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Skips the header line without copying it, then inserts sequence_name after column wb, so
	 * with wb=1 a row "a,WBGene1,c" becomes "a,WBGene1,seq,c". Genes that are not found write
	 * "NULL" and are printed to standard output at the end, sorted and without duplicates.
	 */
	public void addSequenceNameToFile(File file, int wb, PrintStream stream) throws Exception {
		TreeSet<String> set = new TreeSet<>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = reader.readLine();  // header
		line = reader.readLine();
		while(line != null) {
			// Splitting on either a tab or a comma means the output is comma-separated whatever
			// the input used.
			String[] tokens = line.split("\t|,");
			String wbGene = tokens[wb];
			Annotation geneAnnot = this.getGeneAnnotation(wbGene);
			String seqName= "NULL";
			if(geneAnnot != null) {
				seqName = (String) geneAnnot.getAttributeValue("sequence_name");
			}
			else {
				set.add(wbGene);
			}
			stream.printf("%s", tokens[0]);
			for(int i=1;i<=wb;i++) {
				stream.printf(",%s",tokens[i]);
			}
			stream.printf(",%s",seqName);
			for(int i = wb+1; i<tokens.length;i++) {
				stream.printf(",%s",tokens[i]);
			}
			stream.println();
			line = reader.readLine();
		}
		for(String wbGene : set) {
			System.out.println(wbGene);
		}
	}
	
	public String[] geneNameTriplet(String anyname) {
		// The name "tag-97" is looked up as "svh-5".
		if(anyname.equals("tag-97" )) {
			anyname = "svh-5";
		}
		String[] ret = null;
		String wbGene = anyname;
		if(!anyname.startsWith("WBGene")) {
			wbGene = wbGenes.get(anyname);
		}
		if(wbGene != null) {
			Annotation geneAnnot = getGeneAnnotation(wbGene);
			if(geneAnnot != null) {
				ret = nameTripletFromWBGene(wbGene);
			}
		}
		else {
			// A name missing from wbGenes is tried as a transcript name in the inherited
			// transcriptMap; when it has several annotations, the last one with a gene ID decides
			// the result.
			List<Annotation> annots = transcriptMap.get(anyname);
			if(annots != null) {
				for(Annotation annot : annots) {
					wbGene = annot.getGeneID();
					if(wbGene != null) {
						ret = nameTripletFromWBGene(wbGene);
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns {sequence_name, locus or sequence_name when there is no locus, WBGene}; every
	 * element stays null when the gene is unknown.
	 */
	public String[] nameTripletFromWBGene(String wbGene) {
		String[] ret = new String[3];
		Annotation geneAnnot = getGeneAnnotation(wbGene);
		if(geneAnnot != null) {
			ret[0]= (String) geneAnnot.getAttributeValue("sequence_name");
			Object locus = geneAnnot.getAttributeValue("locus");
			if(locus != null) {
				ret[1] = (String)locus;
			}
			else {
				ret[1] = ret[0];
			}
			ret[2] = wbGene;
		}
		return ret;
	}
	
	/**
	 * Copies a comma-separated file and puts three columns, sequence, common name and WBGene,
	 * right after column position; a header row gets the labels Sequence, Common and WBGene in the
	 * same place.
	 */
	public void expandNames(File file,int position,boolean header,File outFile) throws Exception {
		PrintStream stream = new PrintStream(outFile);
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = reader.readLine();
		if(header) {
			String[] heads = line.split(",");
			for(int i=0;i<heads.length;i++) {
				if(i>0) {
					stream.print(",");
				}
				stream.printf("%s",heads[i]);
				if(i == position) {
					stream.print(",Sequence,Common,WBGene");
				}
			}
			stream.println();
			line = reader.readLine();
		}

		while(line != null) {
			String[] tokens = line.split(",");
			String name = tokens[position];
			String[] names = this.geneNameTriplet(name);
			for(int i=0;i<tokens.length;i++) {
				if(i>0) {
					stream.print(",");
				}
				stream.printf("%s",tokens[i]);
				if(i == position) {	
					stream.printf(",%s,%s,%s",names[0],names[1], names[2]);
				}
			}
			stream.println();
			line = reader.readLine();
		}
		reader.close();
		stream.close();
		
	}
		
	/**
	 * Static, so aliases put in by any constructor are seen by every instance and merged into
	 * wbGenes on each build.
	 */
	static TreeMap<String,String> aliasMap =new TreeMap<>();
	
	/**
	 * Keys genes by gene_id and keeps only type "gene" records whose attributes match
	 * "biotype=protein_coding".
	 */
	public TreeMap<String,Annotation> proteinCodingGenes(){
		TreeMap<String,Annotation> ret = new TreeMap<>();
		for(Annotation annot : this.getAll()) {
			if(annot.getType().equals("gene")) {
				if(annot.hasAttributeValue("biotype=protein_coding")) {
					ret.put(annot.gene_id, annot);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Groups protein-coding genes per chromosome by TSS, which is the start on "+" and the end
	 * otherwise, so a minus-strand gene spanning 100..500 is keyed 500. A later gene in gene_id
	 * order replaces an earlier one with the same TSS.
	 */
	public TreeMap<String,TreeMap<Integer,Annotation>> proteinCodingGenesByTSS(){
		TreeMap<String,TreeMap<Integer,Annotation>> ret = new TreeMap<>();
		for(Map.Entry<String,Annotation> e : proteinCodingGenes().entrySet()) {
			String wbgene = e.getKey();
			Annotation annot = e.getValue();
			String chromo = annot.getChromosome();
			TreeMap<Integer,Annotation> tssMap = ret.get(chromo);
			if(tssMap == null) {
				tssMap = new TreeMap<>();
				ret.put(chromo, tssMap);
			}
			if(annot.getStrand().equals("+")) {
				tssMap.put(annot.getStart(), annot);
			}
			else {
				tssMap.put(annot.getEnd(), annot);
			}
		}
		return ret;
	}
	
	/**
	 * Builds two models, the second with chromosome remapping switched off before it is
	 * constructed.
	 */
	public static void main(String[] args) throws Exception {
		ModelFromGFF mod = new ModelFromGFF(new File("/net/genomelab/vol9/WS285/c_elegans.PRJNA13758.WS285.annotations.allwormbase.gff3"));
		Annotation.remapChromo = false;
		ModelFromGFF fly = new ModelFromGFF(new File("/net/genomelab/vol9/dm6/dmel-all-r6.49.flybase.gff3"));
		
		
	}
}
