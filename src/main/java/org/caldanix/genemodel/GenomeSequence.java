package org.caldanix.genemodel;

import htsjdk.samtools.util.SequenceUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import java.util.TreeMap;

/**
 * A genome FASTA file held in memory, one sequence per record name (the header up to the first
 * space).
 */
public class GenomeSequence {

    TreeMap<String,String> sequences = new TreeMap<>();

    public GenomeSequence(String fasta) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(fasta));
        String name = null;
        StringBuilder seq = new StringBuilder();
        String line = reader.readLine();
        while(line != null) {
            if(line.startsWith(">")) {
                if(name != null) {
                    sequences.put(name, seq.toString());
                }
                name = line.substring(1).trim().split("\\s+")[0];
                seq = new StringBuilder();
            } else {
                seq.append(line.trim());
            }
            line = reader.readLine();
        }
        if(name != null) {
            sequences.put(name, seq.toString());
        }
        reader.close();
    }

    public TreeMap<String,Integer> getChromosomeSizes() {
        TreeMap<String,Integer> ret = new TreeMap<>();
        for(String chr : sequences.keySet()) {
            ret.put(chr, sequences.get(chr).length());
        }
        return ret;
    }

    /**
     * 0-based, end exclusive.
     */
    public String getSequence(String chr, int start, int end) {
        return sequences.get(chr).substring(start, end);
    }

    /**
     * Joins the exons (GFF coordinates, 1-based inclusive) in list order; on the minus strand the
     * joined sequence is reverse-complemented.
     */
    public String getExonSequence(List<Annotation> exons) {
        StringBuilder builder = new StringBuilder();
        for(Annotation exon : exons) {
            builder.append(getSequence(exon.chromo, exon.start - 1, exon.end));
        }
        if(!exons.isEmpty() && exons.get(0).strand.equals("-")) {
            return SequenceUtil.reverseComplement(builder.toString());
        }
        return builder.toString();
    }
}
