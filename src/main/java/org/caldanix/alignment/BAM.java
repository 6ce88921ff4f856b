/*
 * Runs whole-file passes over one alignment file with htsjdk. Each pass opens its own SamReader,
 * walks every record once and closes it, so an instance holds only the File and two counters.
 * Records are routed by reference name, read name or NH tag into one or two writers: filterMerge
 * and its wrappers split records into a kept file and a sibling ".culled.bam" file, keepReads does
 * the same into SAM output while counting distinct read names, and extractReads and
 * removeMultiMappers write subsets. countReads fills matchedReads and allReads, which the count
 * getters return, so a count must run before its getter.
 */
package org.caldanix.alignment;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMRecordIterator;
import htsjdk.samtools.SAMSequenceDictionary;
import htsjdk.samtools.SAMSequenceRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class BAM {
	
	/**
	 * The alignment file that every instance pass reopens; it is set once by the constructor.
	 */
	File bam;

	public BAM(File bam) {
		this.bam = bam;
	}
	
	/**
	 * Each pass opens and closes the file itself, so a BAM holds nothing open.
	 */
	public void close() throws Exception {
	}
	
	/**
	 * Removes records on the species' ribosomal references from one file: kept records go to
	 * outBam and removed ones to the .culled.bam sibling that filterMerge names.
	 */
	public static BAM filterRiboZero(String species,BAM bam,String outBam) throws Exception {
		Set refs = getRibosomalNames(species);
		BAM[] bams = new BAM[1];
		bams[0] = bam;
		return filterMerge(bams,refs,outBam);
	}
	
	/**
	 * Works like filterRiboZero, but the removal set also holds every name from getHistoneNames.
	 * refs is the fresh TreeSet that getRibosomalNames builds on each call, so adding to it
	 * changes no shared list.
	 */
	public static BAM filterPolyA(String species,BAM bam,String outBam) throws Exception {
		Set refs = getRibosomalNames(species);
		refs.addAll(getHistoneNames(species));
		BAM[] bams = new BAM[1];
		bams[0] = bam;
		return filterMerge(bams,refs,outBam);
	}
	
	
	/**
	 * With an empty name set removeReads sends every record to writer, so the inputs are
	 * concatenated into outBAM. The .culled.bam file is still created and receives no records.
	 */
	public static BAM merge(BAM[] bams,String outBAM) throws Exception {
		return filterMerge(bams,new TreeSet(),outBAM);
	}
	
	/**
	 * The first input's header is used for both outputs, so bams must be non-empty.
	 */
	public static BAM filterMerge(BAM[] bams,Set referenceNames,String outBAM) throws Exception {
		// Only the header is taken from this reader; removeReads opens its own reader to stream
		// the records.
		SamReader samReader = SamReaderFactory.makeDefault().open(bams[0].bam);
		SAMFileHeader header = samReader.getFileHeader();
		
		SAMFileWriterFactory factory = new SAMFileWriterFactory();
		File outBAMFile = new File(outBAM);
		// the files follow one another, so with more than one the writer sorts the records
		SAMFileWriter writer = factory.makeBAMWriter(header,bams.length == 1,outBAMFile);
		
		// outBAM must contain ".bam", or lastIndexOf returns -1 and substring throws. For
		// "x/s1.bam" the removed records go to "x/s1.culled.bam".
		String outName = outBAM.substring(0,outBAM.lastIndexOf(".bam"));
		SAMFileWriter removed  = factory.makeBAMWriter(header,bams.length == 1,new File(String.format("%s.culled.bam",outName)));
		
		
		// Inputs are appended in array order to the same two writers, which stay open until every
		// input is done.
		for (BAM bamFile : bams) {
			bamFile.removeReads(referenceNames,writer,removed);
		}
		
		// Closing flushes and finishes both files; the returned BAM points at the kept output
		// only.
		writer.close();
		removed.close();
		return new BAM(outBAMFile);
	}
	
	/**
	 * A record whose reference name, after the colon rule, is in referenceNames goes to removed,
	 * or is dropped when removed is null; every other record goes to writer. The writers are left
	 * open so that filterMerge can feed several files into them.
	 */
	public void removeReads(Set referenceNames,SAMFileWriter writer,SAMFileWriter removed) throws Exception {
		SamReader samReader = SamReaderFactory.makeDefault().open(bam);
		SAMRecordIterator iter = samReader.iterator();
		while (iter.hasNext()) {
			SAMRecord record = iter.next();
			String ref = record.getReferenceName();
			// reference names of the form "prefix:name" are matched by the part after the colon
			if (ref.contains(":")) {
				// Only the second field is kept, so "a:b:c" is matched as "b".
				ref = ref.split(":")[1];
			}
			if (referenceNames.contains(ref)) {
				if (removed != null) {
					removed.addAlignment(record);
				}
			} else {
				writer.addAlignment(record);
			}
		}
		samReader.close();	
	}
	
	/**
	 * make a SAMSequenceDictionary for all the refereneces in a fasta file
	 * @param fasta name of the fasta file
	 * @param dict an empty SAMSequenceDictionary
	 * @return set of the reference names
	 * @throws Exception
	 */
	public static TreeSet<String>formSAMDictionary(String fasta,SAMSequenceDictionary dict) throws Exception {
		TreeSet<String> refNames = new TreeSet<String>();
		BufferedReader reader = new BufferedReader(new FileReader(fasta));
		String line = reader.readLine();
		// The first line must be a header starting with '>', and its text after the marker is the
		// first name. An empty file gives a null line, and this call throws.
		String name = line.substring(1);
		line = reader.readLine();
		int len = 0;
		while (line != null) {
			// A header closes the previous entry, which is stored with its summed length before
			// the name switches. An empty line throws here, because charAt(0) needs a character.
			if (line.charAt(0) == '>') {
				dict.addSequence(new SAMSequenceRecord(name,len));
				refNames.add(name);
				len = 0;
				name = line.substring(1);
			} else {
				// Sequence lines add their character count, so ">a", "ACGT", "AC" gives entry a a
				// length of 6.
				len += line.length();
			}
			line = reader.readLine();
		}
		// The last entry has no following header, so it is stored after the loop.
		dict.addSequence(new SAMSequenceRecord(name,len));
		refNames.add(name);
		reader.close();
		return refNames;
	}


	
	/**
	 * extract reads to a new bam file according to reference name
	 * @param xomeFasta 
	 * @param outBAM name of the resulting bam file
	 * @param countReferences list of references for which reads are counted
	 * @return two element array. first is total number of matched reads, second is the number of the reads whose references are in countReferences
	 * @throws Exception
	 */
	public int[] keepReads(File xomeFasta, String outBAM,Set<String>countReferences) throws Exception {
		// The dictionary and the name set both come from the fasta headers, so only records on
		// those references are kept.
		SAMSequenceDictionary dict = new SAMSequenceDictionary();
		TreeSet<String> refNames = formSAMDictionary(xomeFasta.getPath(),dict);

		BufferedReader reader = new BufferedReader(new FileReader(xomeFasta));
		for (String line=reader.readLine(); line != null; line=reader.readLine()) {
			if (line.charAt(0) == '>') {
				refNames.add(line.substring(1));
			}
		}
		reader.close();
		
		return keepReads(dict, refNames, outBAM,countReferences);
	}
	
	/**
	 * extract reads to a new bam file according to reference name
	 * @param dict SAMSequenceDictonary only these will remain in the output
	 * @param referenceNames
	 * @param outBAM
	 * @param countReferences
	 * @return two element array. first is total number of matched reads, second is the number of the reads whose references are in countReferences
	 * @throws Exception
	 */
	public int[] keepReads(SAMSequenceDictionary dict, Set referenceNames,String outBAM,Set<String>countReferences) throws Exception {
		// These are sets of read names, so a read with several records (mates or multiple
		// alignments) counts once in each total.
		TreeSet<String> readNames = new TreeSet<String>();
		TreeSet<String> countNames = new TreeSet<String>();
		
		SamReader samReader = SamReaderFactory.makeDefault().open(bam);
		// The header is cloned before its dictionary is replaced, so the output headers list only
		// the given dictionary's sequences.
		SAMFileHeader header = samReader.getFileHeader().clone();
		header.setSequenceDictionary(dict);
		samReader.close();
		
		SAMFileWriterFactory factory = new SAMFileWriterFactory();
		File outBAMFile = new File(outBAM);
		// Output is SAM text. Because presorted is false, the writer orders records by the
		// header's sort order instead of taking them in input order.
		SAMFileWriter writer = factory.makeSAMWriter(header.clone(),false,outBAMFile);
		
		factory = new SAMFileWriterFactory();
		// outBAM must contain ".sam" for this substring to work; "out.sam" sends removed records
		// to "out.culled.sam".
		String outName = outBAM.substring(0,outBAM.lastIndexOf(".sam"));
		SAMFileWriter removed  = factory.makeSAMWriter(header.clone(),false,new File(String.format("%s.culled.sam",outName)));
		
		samReader = SamReaderFactory.makeDefault().open(bam);
		SAMRecordIterator iter = samReader.iterator();
		while (iter.hasNext()) {
			SAMRecord record = iter.next();
			String ref = record.getReferenceName();
			// Names are compared exactly as stored, without the colon rule that removeReads and
			// countReads apply.
			if (! referenceNames.contains(ref)) {
				removed.addAlignment(record);
			} else {
				writer.addAlignment(record);
				String name = record.getReadName();
				readNames.add(name);
				// Counting only happens for kept records, so a name in countReferences but not in
				// referenceNames is never counted.
				if (countReferences.contains(ref)) {
					countNames.add(name);
				}
			}
		}
		
		removed.close();
		writer.close(); 

		samReader.close();
		
		// If read r1 has records on references A and B, both kept, and only B is in
		// countReferences, r1 adds 1 to each element.
		int[] ret = new int[2];
		ret[0] = readNames.size();
		ret[1] = countNames.size();
		return ret;
	}
	
	private void matchHeader(SAMFileHeader header,Set referenceNames) {
		SAMSequenceDictionary dict = header.getSequenceDictionary();
		List<SAMSequenceRecord> inList = dict.getSequences();
		List<SAMSequenceRecord> outList = new ArrayList<SAMSequenceRecord>();
		for (SAMSequenceRecord record : inList) {
			String name = record.getSequenceName();
			if (referenceNames.contains(name)) {
				outList.add(record);
			}
		}
		dict.setSequences(outList);
	}
	
	/**
	 * Runs countReads on the histone name set and returns matchedReads. allReads is updated too,
	 * for getTotalReadCount.
	 */
	public int countHistoneReads() throws Exception {
		Set<String> names = getHistoneNames(null);
		countReads(names);
		return matchedReads;
	}
	
	/**
	 * Each whole line of a fixed file, including any spaces, becomes one name. A new set is built
	 * on every call, so callers may change it.
	 */
	public static Set<String> getHistoneNames(String species) throws Exception {
		TreeSet<String> ret = new TreeSet<String>();
		BufferedReader reader = new BufferedReader(new FileReader("/net/labshare/vol9/References/WS245/HistoneSequenceNames"));
		for (String line=reader.readLine(); line != null; line=reader.readLine()) {
			ret.add(line);
		}
		reader.close();
		return ret;
	}
	
	/**
	 * species must not be null, because equalsIgnoreCase is called on it. "dmel" in any case picks
	 * rRNAfly, and every other value picks rRNAworm. A new set is returned on each call.
	 */
	public static Set<String> getRibosomalNames(String species) {
		TreeSet<String> ret = new TreeSet<String>();		
		String[] rRNAs = null;
		if ( species.equalsIgnoreCase("dmel"))	{
			rRNAs = rRNAfly;
		} else {
			rRNAs = rRNAworm;
		}
		
		for (String rRNA : rRNAs) {
			ret.add(rRNA);
		}
		
		return ret;
		
	}
	
	/**
	 * An empty set matches nothing, so only allReads is useful here: the number of distinct
	 * trimmed read names in the file.
	 */
	public int countReads() throws Exception {
		countReads(new TreeSet());
		return allReads;
	}

	/**
	 * Results of the last countReads(Set) call: distinct read names matching the set, and distinct
	 * read names overall. Both are 0 until a count runs.
	 */
	int matchedReads;
	int allReads;
	
	/**
	 * Read names are trimmed, so names that differ only by surrounding whitespace merge. Each name
	 * counts once however many records it has, and a read matches if any of its records matches.
	 */
	public void countReads(Set referenceNames) throws Exception {
		Set<String> match = new TreeSet<String>();
		Set<String> all = new TreeSet<String>();
		
		SamReader samReader = SamReaderFactory.makeDefault().open(bam);
		SAMRecordIterator iter = samReader.iterator();
		while (iter.hasNext()) {
			SAMRecord record = iter.next();
			String ref = record.getReferenceName();
			String readName = record.getReadName().trim();
			all.add(readName);
			if (ref.contains(":")) {
				ref = ref.split(":")[1];
			}
			if (referenceNames.contains(ref)) {
				match.add(readName);
			}
		}
		samReader.close();
		// Both fields are overwritten on each call, never accumulated.
		matchedReads = match.size();
		allReads = all.size();
		
	}
	
	

	/**
	 * Per-histone counts scaled to one million distinct counted reads.
	 */
	public TreeMap<String,Integer> histoneReadCounts() throws Exception {
		Set<String> names = getHistoneNames(null);
		return normalizedReadCounts(names,1000000);
	}
	
	/**
	 * Only unpaired and first-of-pair records are counted, so a pair counts once. Every record, mates included,
	 * must carry an NH tag, because unboxing a missing one throws. The result has one entry per
	 * name in refs, and names never seen get 0.
	 */
	public TreeMap<String,Integer> normalizedReadCounts(Set<String> refs,int normalizeTo) throws Exception {
		TreeMap<String,Integer> ret = new TreeMap<String,Integer>();
		// For each reference, a map from NH value to the number of counted records with it. It is
		// seeded from refs, so only those names are tallied.
		TreeMap<String,TreeMap<Integer,Integer>> counts = new TreeMap<String,TreeMap<Integer,Integer>>();
		for (String ref : refs) {
			counts.put(ref,new TreeMap<Integer, Integer>());
		}
		
		TreeSet<String> allreads = new TreeSet<String>();
		
		SamReader samReader = SamReaderFactory.makeDefault().open(bam);
		SAMRecordIterator iter = samReader.iterator();
		while (iter.hasNext()) {
			SAMRecord record = iter.next();
			int nh = (Integer)record.getAttribute("NH");
			if (!record.getReadPairedFlag() || record.getFirstOfPairFlag()) {
				String ref = record.getReferenceName();
				String readName = record.getReadName();
				if (ref.contains(":")) {
					ref = ref.split(":")[1];
				}
				// allreads takes reads on every reference, not only those in refs, and its size is
				// the scaling denominator.
				allreads.add(readName);
				TreeMap<Integer,Integer> nhMap = counts.get(ref);
				// Records on references outside refs give null here and are not tallied.
				if ( nhMap != null ) {
					Integer c = nhMap.get(nh);
					if ( c == null) {
						nhMap.put(nh,1);
					} else {
						nhMap.put(nh,c+1);
					}
				}
			}
		}
		samReader.close();
		
		// each read mapped to NH locations contributes 1/NH, scaled to normalizeTo total reads
		double f = (double)normalizeTo/allreads.size();
		for (String ref : refs) {
			double sum = 0.0;
			TreeMap<Integer,Integer> nhMap = counts.get(ref);
			// Example: 4 records with NH 1 and 6 with NH 2 give sum 4/1 + 6/2 = 7. With 500,000
			// distinct reads and normalizeTo 1,000,000, f is 2 and the entry is 14.
			for (Map.Entry e : nhMap.entrySet()) {
				int n = (Integer)e.getValue();
				int d = (Integer)e.getKey();
				sum += (double)n/d;
			}
			sum = f*sum;
			// The cast truncates toward zero, so 13.9 is stored as 13.
			ret.put(ref,(int)sum);
		}

		return ret;
	}
	

	/**
	 * Results land in matchedReads and allReads; read them afterwards with getRibosomalReadCount
	 * and getTotalReadCount.
	 */
	public void countRibosomalReads(String species) throws Exception {
		countReads(getRibosomalNames(species));
	}
	
	/**
	 * Returns matchedReads from whichever countReads call ran last, which need not be a ribosomal
	 * one.
	 */
	public int getRibosomalReadCount() {
		return matchedReads;
	}

	public int getTotalReadCount() {
		return allReads;
	}
	
	/**
	 * Copies every record whose read name exactly equals a whole line of readNameFile. All records
	 * of a listed read are copied, mates included.
	 */
	public void extractReads(String outBAM,String readNameFile) throws Exception {
		TreeSet<String> readsToExtract = new TreeSet<String>();
		BufferedReader reader = new BufferedReader(new FileReader(readNameFile));
		for (String line=reader.readLine(); line != null; line=reader.readLine()) {
			readsToExtract.add(line);
		}
		reader.close();
		
		int count = 0;
		SamReader samReader = SamReaderFactory.makeDefault().open(bam);
		SAMFileHeader header = samReader.getFileHeader();
		
		SAMFileWriterFactory factory = new SAMFileWriterFactory();
		File outBAMFile = new File(outBAM);
		// presorted is true, so records are written in input order under the input header.
		SAMFileWriter writer = factory.makeBAMWriter(header,true,outBAMFile);
		SAMRecordIterator iter = samReader.iterator();
		while (iter.hasNext()) {
			SAMRecord record = iter.next();
			String readName = record.getReadName();
			if (readsToExtract.contains(readName)) {
				count += 1;
				writer.addAlignment(record);
			}
		}
		samReader.close();
		writer.close();
	}
	
	/**
	 * Keeps only records whose NH tag is 1 and returns the number of distinct read names kept. A
	 * record without NH gives a null nh, and intValue then throws.
	 */
	public static int removeMultiMappers(File inBam,File outBam) throws Exception {
		HashSet<String> readNames = new HashSet<String>();
		
		SamReader samReader = SamReaderFactory.makeDefault().open(inBam);
		SAMFileHeader header = samReader.getFileHeader();
		SAMFileWriterFactory factory = new SAMFileWriterFactory();
		SAMFileWriter writer = factory.makeBAMWriter(header,true,outBam);
		
		SAMRecordIterator iter = samReader.iterator();
		while (iter.hasNext()) {
			SAMRecord record = iter.next();
			String readName = record.getReadName();
			Integer nh = (Integer)record.getAttribute("NH");
			if (nh.intValue() == 1) {
				writer.addAlignment(record);
				readNames.add(readName);
			}
		}
		writer.close();
		samReader.close();
		
		return readNames.size();
	}
		
	/**
	 * Runs removeMultiMappers on a fixed input and output file and prints the number of distinct
	 * read names kept.
	 */
	public static void main(String args[]) throws Exception {
		int n = removeMultiMappers(
				new File("/net/labshare/vol9/RNASeq/user1/hlh1original_DS1/nonhlh1T0_1_1/Merged_1/Aligned.toGenome.sorted.bam"),
				new File("/net/labshare/vol9/RNASeq/user1/hlh1original_DS1/nonhlh1T0_1_1/Merged_1/Aligned.toGenome.unique.bam")
				);
		System.out.println(n);
	}
	
	/**
	 * Names returned by getRibosomalNames for any species other than "dmel". They are matched
	 * after the colon rule.
	 */
	static String[] rRNAworm = {
			"F31C3.7", 
        	"F31C3.8",
        	"F31C3.9",
        	"F31C3.11",
        	"MTCE.7",
        	"MTCE.33",	
        	"T09B4.23",
        	"T27C5.18",
            "Y102A5D.5",
        	"Y102A5D.6",
        	"Y102A5D.7",
        	"Y102A5D.8",
        	"Y102A5D.9",
        	"Y102A5D.10",	
        	"Y102A5D.11",	
        	"Y102A5D.12",	
        	"ZK218.12",	
        	"ZK218.16",
        	"ZK218.17",
        	"ZK218.18",
        	"ZK218.19",	
        	"ZK218.20",
		};
		/**
		 * Names returned by getRibosomalNames when species is "dmel" in any case.
		 */
		static String[] rRNAfly = {
		        "FBtr0086345",
		        "FBtr0086346",
		        "FBtr0086347",
		        "FBtr0086349",
		        "FBtr0086350",
		        "FBtr0086351",
		        "FBtr0086352",
		        "FBtr0086353",
		        "FBtr0086354",
		        "FBtr0086356",
		        "FBtr0086357",
		        "FBtr0086358",
		        "FBtr0086359",
		        "FBtr0086360",
		        "FBtr0086361",
		        "FBtr0086362",
		        "FBtr0086364",
		        "FBtr0086365",
		        "FBtr0086366",
		        "FBtr0086367",
		        "FBtr0086368",
		        "FBtr0086369",
		        "FBtr0086370",
		        "FBtr0086371",
		        "FBtr0086372",
		        "FBtr0086373",
		        "FBtr0086374",
		        "FBtr0086375",
		        "FBtr0086376",
		        "FBtr0086377",
		        "FBtr0086378",
		        "FBtr0086379",
		        "FBtr0086380",
		        "FBtr0086381",
		        "FBtr0086382",
		        "FBtr0086383",
		        "FBtr0086384",
		        "FBtr0086385",
		        "FBtr0086386",
		        "FBtr0086387",
		        "FBtr0086388",
		        "FBtr0086389",
		        "FBtr0086390",
		        "FBtr0086391",
		        "FBtr0086392",
		        "FBtr0086393",
		        "FBtr0086394",
		        "FBtr0086395",
		        "FBtr0086396",
		        "FBtr0086397",
		        "FBtr0086398",
		        "FBtr0086399",
		        "FBtr0086400",
		        "FBtr0086401",
		        "FBtr0086402",
		        "FBtr0086403",
		        "FBtr0086404",
		        "FBtr0086405",
		        "FBtr0086406",
		        "FBtr0086407",
		        "FBtr0086409",
		        "FBtr0086410",
		        "FBtr0086411",
		        "FBtr0086412",
		        "FBtr0086413",
		        "FBtr0086414",
		        "FBtr0086415",
		        "FBtr0086416",
		        "FBtr0086417",
		        "FBtr0086418",
		        "FBtr0086419",
		        "FBtr0086420",
		        "FBtr0086421",
		        "FBtr0086422",
		        "FBtr0086423",
		        "FBtr0086424",
		        "FBtr0086425",
		        "FBtr0086426",
		        "FBtr0086427",
		        "FBtr0086428",
		        "FBtr0086429",
		        "FBtr0086430",
		        "FBtr0086431",
		        "FBtr0086432",
		        "FBtr0086433",
		        "FBtr0086434",
		        "FBtr0086435",
		        "FBtr0086436",
		        "FBtr0086437",
		        "FBtr0086438",
		        "FBtr0086439",
		        "FBtr0086440",
		        "FBtr0086441",
		        "FBtr0086442",
		        "FBtr0086443",
		        "FBtr0086444",

		        "FBtr0114187",
		        "FBtr0114194",
		        "FBtr0114196",
		        "FBtr0114198",
		        "FBtr0114201",
		        "FBtr0114202",
		        "FBtr0114205",
		        "FBtr0114206",
		        "FBtr0114207",
		        "FBtr0114208",
		        "FBtr0114209",
		        "FBtr0114210",
		        "FBtr0114211",
		        "FBtr0114214",
		        "FBtr0114216",
		        "FBtr0114218",
		        "FBtr0114222",
		        "FBtr0114223",
		        "FBtr0114228",
		        "FBtr0114249",
		        "FBtr0114253",
		        "FBtr0346874",
		        "FBtr0114257",
		        "FBtr0114259",
		        "FBtr0114261",
		        "FBtr0114262",
		        "FBtr0114274",
		        "FBtr0114275",
		        "FBtr0114280",
		        "FBtr0114283",
		        "FBtr0114284",
		        "FBtr0114285",
		        "FBtr0114286",
		        "FBtr0346901",

		        "FBtr0100888",
		        "FBtr0100890",

		        "FBtr0343433",

		        "FBtr0346875",
		        "FBtr0346876",
		        "FBtr0346878",
		        "FBtr0346879",
		        "FBtr0346880",
		        "FBtr0346882",
		        "FBtr0346883",
		        "FBtr0346884",
		        "FBtr0346885",
		        "FBtr0346873",
		        "FBtr0346877",
		        "FBtr0346881",
		        "FBtr0346887",
		        "FBtr0346898",
		};
		
}
