package org.caldanix.UCSC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.broad.igv.bbfile.BBFileReader;

/**
 * Reader and writer for UCSC big binary files
 *
 */
public class BigBinaryFile {

    public BigBinaryFile(File bigfile) throws Exception {
        this.bigfile = bigfile;
        // The reader opens the file here and stays open for the life of the object.
        reader = new BBFileReader(bigfile.getPath());
    }
    
    /**
     * Get all the chromosome names in the file
     * @return
     */
    public ArrayList<String> getChromosomes() {
        return reader.getChromosomeNames();
    }
    
    /**
     * Gets the type of the file as a key to the extraction program
     * @param binaryfile
     * @return
     * @throws Exception
     */
    public static String getKey(File binaryfile) throws Exception {
        // A new reader is opened on every call. The result is null when the file is neither bigBed
        // nor bigWig.
        BBFileReader reader= new BBFileReader(binaryfile.getPath());
        if (reader.isBigBedFile()) {
            return "bed";
        }
        if (reader.isBigWigFile()) {
            return "wig";
        }
        return null;  // don't know
    }
    
    /**
     * Converts a big binary file to a type based file
     * @param inBinary
     * @param outText
     * @return
     * @throws Exception
     */
    public static String toText(File inBinary, File outText) throws Exception {
        ArrayList<String> cmds = new ArrayList<String>();
        String key = getKey(inBinary);
        // A null key makes the TreeMap lookup throw NullPointerException, so the input must be
        // bigBed or bigWig.
        cmds.add(toText.get(key));
        cmds.add(inBinary.getPath());
        cmds.add(outText.getPath());
        ProcessBuilder builder = new ProcessBuilder(cmds);
        Process p1 = builder.start();
        // Waiting until the converter exits means the text file is complete before the caller
        // reads it.
        if (p1.waitFor() != 0) {
            throw new Exception(String.format("%s failed on %s", cmds.get(0), inBinary.getPath()));
        }
        return key;
    }
    
    /**
     * Converts a type based file to a big binary file
     * @param key
     * @param inText
     * @param outBinary
     * @param chromoSizes
     * @throws Exception
     */
    public static void toBinary(String key, File inText, File outBinary, File chromoSizes) throws Exception {
        ArrayList<String> cmds = new ArrayList<String>();
        cmds.add(toBinary.get(key));
        
        if (key.equals("bed")) {  // have to specify bed file type
            // With this type and schema, each bed line must have the ten columns the schema
            // describes.
            cmds.add("-type=bed6+4");
            cmds.add("-as=/net/labshare/vol9/narrowPeak.as");
        }
        
        cmds.add(inText.getPath());
        cmds.add(chromoSizes.getPath());
        cmds.add(outBinary.getPath());
        ProcessBuilder builder = new ProcessBuilder(cmds);
        Process p1 = builder.start();
        if (p1.waitFor() != 0) {
            throw new Exception(String.format("%s failed on %s", cmds.get(0), inText.getPath()));
        }
    }
    
    /**
     * Changes all chromosome names according to a provided map
     * @param newNames
     * @param bigBinaryIn
     * @param bigBinaryOut
     * @param sizes
     * @throws Exception
     */
    public static void renameChromosomes(Map<String,String> newNames, File bigBinaryIn, File bigBinaryOut, File sizes) throws Exception {
        // Temporary text files are written next to the output. With no parent directory,
        // File(null, name) resolves against the working directory.
        File destDir = bigBinaryOut.getParentFile();
        String filename = bigBinaryIn.getName();
        
        // get the text version
        File textFile = new File(destDir,filename + ".text");
        String key = toText(bigBinaryIn, textFile);
        
        // change the text and write to a new text file
        File renamedTextFile = new File(textFile.getPath()+".renamed");
        PrintStream stream = new PrintStream(renamedTextFile);
        BufferedReader reader = new BufferedReader(new FileReader(textFile));
        String line = reader.readLine();
        while (line != null) {
            if (line.startsWith("#")) { // a comment here
                // loop over all the keys in the map looking for a match
                for (String ch: newNames.keySet()) {
                    // Only the first key found is replaced, and keys are tried in sorted order.
                    // With chrmap, "chrI" matches first in "chrIV", and replacing it still gives
                    // "IV".
                    if (line.contains(ch)) {
                        line = line.replace(ch, newNames.get(ch));
                        break;  // found a match, dump out of the loop
                    }
                }
                stream.println(line);
            }
            else if (line.startsWith("variableStep") || line.startsWith("fixedStep")) {
                // a step-style section declaration names its chromosome in its chrom= word
                String[] words = line.split(" ");
                for (int i=0; i<words.length; i++) {
                    String renamedChr = words[i].startsWith("chrom=") ? newNames.get(words[i].substring(6)) : null;
                    if (renamedChr != null) {
                        words[i] = "chrom=" + renamedChr;
                    }
                }
                stream.println(String.join(" ", words));
            }
            else {
                String[] tokens = line.split("\t");
                // Only an exact match on the first column is renamed, and unknown names pass
                // through unchanged.
                String renamedChr = newNames.get(tokens[0]);
                if (renamedChr != null) {
                    tokens[0] = renamedChr;
                }
                stream.print(tokens[0]);
                for (int i=1; i<tokens.length; i++) {
                    // The line is rejoined with tabs, so the other columns come out as they were
                    // read.
                    stream.printf("\t%s",tokens[i]);
                }
                stream.println();
            }
            
            line = reader.readLine();
        }
        stream.close();
        reader.close();
        
        // generate an output binary file
        toBinary(key, renamedTextFile, bigBinaryOut, sizes);
        
         // remove the temporary text files
        textFile.delete();
        // The results of both deletes are ignored.
        renamedTextFile.delete();
    }
    
    public static void toWormbaseChromosomes(File inBigWig, File outBigWig) throws Exception {
        // This sizes file is passed to the converter along with the text after renaming.
        File sizesFile = new File("/net/labshare/vol9/ws245.chrom.sizes");
        // The same map is applied to bed and wig inputs alike.
        BigBinaryFile.renameChromosomes(chrmap, inBigWig, outBigWig, sizesFile);
    }
    
    /**
     * Runs the rename on one fixed input and output.
     */
    public static void main(String[] args) throws Exception {
        File file = new File("/net/labshare/vol9/ChipSeqPipeline/aptf-2_RW12304_youngadult_1/chip/1fef3796-7bc2-4dc8-a567-982045fe3dab/call-reproducibility_overlap/execution/overlap.conservative_peak.regionPeak.bb");
        File outfile = new File("/net/labshare/vol2/home/user1/test.bb");

        toWormbaseChromosomes(file,outfile);
        
    }
    
    File bigfile;
    BBFileReader reader;
    
    /**
     * All three maps are keyed by the "wig" or "bed" result of getKey.
     */
    static Map<String,String> toText;
    static Map<String,String> toBinary;
    static Map<String,String> chrmap;
    static {
        toText = new TreeMap<String,String>();
        toText.put("wig", "/net/labshare/vol9/bigWigToWig");
        toText.put("bed", "/net/labshare/vol9/bigBedToBed");
        
        toBinary = new TreeMap<String,String>();
        toBinary.put("wig", "/net/labshare/vol9/wigToBigWig");
        toBinary.put("bed", "/net/labshare/vol9/bedToBigBed");
        
        chrmap = new TreeMap<String,String>();
        chrmap.put("chrI", "I");
        chrmap.put("chrII", "II");
        chrmap.put("chrIII", "III");
        chrmap.put("chrIV", "IV");
        chrmap.put("chrV", "V");
        chrmap.put("chrX", "X");
        // The mitochondrial entry is renamed to "MtDNA", not to a bare suffix.
        chrmap.put("chrM", "MtDNA");
    }
}
