/*
 * Splits one pooled paired-end sequencing run into per-sample FASTQ files by the index read. The
 * constructor opens the gzipped index, read 1 and read 2 files and creates two writers per barcode
 * from the sample sheet. demux then reads the three files in lockstep and sends each record triple
 * to the first barcode, in sorted order, within edit distance 1 of the index. Matched index reads
 * also go to matchIndex.fastq. demux closes every reader and writer, so each instance can run it
 * only once.
 */
package org.caldanix.demux;

import htsjdk.samtools.fastq.FastqReader;
import htsjdk.samtools.fastq.FastqRecord;
import htsjdk.samtools.fastq.FastqWriter;
import htsjdk.samtools.fastq.FastqWriterFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.apache.commons.text.similarity.LevenshteinDistance;

/* Simple demultiplexing. Since all the samples are barcoded, it is easy to demix
 * the read1 and read2 files for each sample. 
 */
public class SimpleDemux {
	
		FastqReader indexReader;
		FastqReader read1Reader;
		FastqReader read2Reader;
		
		/**
		 * Keys are barcodes, kept sorted; each value holds the read 1 writer at index 0 and the
		 * read 2 writer at index 1.
		 */
		TreeMap<String,FastqWriter[]> barcodeMap = new TreeMap<String, FastqWriter[]> ();
		
		FastqWriter matchIndex;

	public SimpleDemux(String dir, String index, String read1, String read2, String sampleSheet) throws Exception {
		indexReader = new FastqReader(new BufferedReader( new InputStreamReader(new GZIPInputStream(new FileInputStream(new File(dir,index))))));
		read1Reader = new FastqReader(new BufferedReader( new InputStreamReader(new GZIPInputStream(new FileInputStream(new File(dir,read1))))));
		read2Reader = new FastqReader(new BufferedReader( new InputStreamReader(new GZIPInputStream(new FileInputStream(new File(dir,read2))))));
		FastqWriterFactory factory = new FastqWriterFactory();
		matchIndex = factory.newWriter(new File(dir,"matchIndex.fastq"));
		
		BufferedReader br = new BufferedReader(new FileReader(new File(dir,sampleSheet)));
		// Skips the first two lines of the sample sheet. Each later line is comma-separated, with
		// the sample name in column 0 and the barcode in column 2. A repeated barcode replaces the
		// earlier sample's writers in the map.
		String line = br.readLine();
		line = br.readLine();
		line = br.readLine();
		while(line != null) {
			String[] toks = line.split(",");
			FastqWriter[] writers = new FastqWriter[2];
			writers[0] = factory.newWriter(new File(dir,toks[0] + ".R1.fastq"));
			writers[1] = factory.newWriter(new File(dir,toks[0] + ".R2.fastq"));
			barcodeMap.put(toks[2],writers);
			line = br.readLine();
		}
		br.close();

	}
	
	public void demux() {
		LevenshteinDistance leven = LevenshteinDistance.getDefaultInstance();
		
		while(indexReader.hasNext()) {
			FastqRecord indexRec = indexReader.next();
			String index = indexRec.getReadString();
			
			// Both read files advance once per index record, matched or not, which keeps the three
			// files aligned; they must hold the same number of records.
			FastqRecord read1Rec = read1Reader.next();
			FastqRecord read2Rec = read2Reader.next();
			
			for(String barcode : barcodeMap.keySet()) {
				Integer dist = leven.apply(barcode, index);
				// A distance of 1 allows one substitution, insertion or deletion. When two
				// barcodes both fall within 1, the break hands the record to the alphabetically
				// first one.
				if(dist <= 1) {
					FastqWriter writers[] = barcodeMap.get(barcode);
					FastqRecord readRec = new FastqRecord(fixHeader(read1Rec.getReadHeader(),barcode),read1Rec.getReadString(),read1Rec.getBaseQualityHeader(),read1Rec.getBaseQualityString());
					FastqRecord read2Recf = new FastqRecord(fixHeader(read2Rec.getReadHeader(),barcode),read2Rec.getReadString(),read2Rec.getBaseQualityHeader(),read2Rec.getBaseQualityString());
					writers[0].write(readRec);
					writers[1].write(read2Recf);
					matchIndex.write(indexRec);
					break;
				}
			}
			
		}
		indexReader.close();
		read1Reader.close();
		read2Reader.close();
		for(FastqWriter[] writers : barcodeMap.values()) {
			writers[0].close();
			writers[1].close();
		}
		matchIndex.close();

	}
	
	/**
	 * Turns a header "name a:b:c:d" into "name a:b:c:barcode", replacing the fourth colon field
	 * with the matched barcode. The header needs a space and at least three colon fields after it.
	 */
	private String fixHeader(String header, String barcode) {
		String[] toks1 = header.split(" ");
		String[] toks2 = toks1[1].split(":");
		return String.format("%s %s:%s:%s:%s", toks1[0],toks2[0],toks2[1],toks2[2],barcode);
	}
	

	
	/**
	 * Runs on one fixed run directory and its undetermined index, read 1 and read 2 files.
	 */
	public static void main(String[] args) throws Exception {
		SimpleDemux demux = new SimpleDemux("/net/labhost/vol9/160623_NS500488_0192_AH332HBGXY","Undetermined_S0_I1_001.fastq.gz","Undetermined_S0_R1_001.fastq.gz",
				"Undetermined_S0_R2_001.fastq.gz","SampleSheet.csv");
		demux.demux();
	}

}
