/*
 * Declares a Runnable that bundles a WormBaseModel, output print streams and file path strings
 * with sorted string collections.
 */
package org.caldanix.utils;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.caldanix.genemodel.WormBaseModel;

public class BuildTranscriptome implements Runnable{
    
    WormBaseModel wbModel = null;
    PrintStream identicalSeq;
    PrintStream stream;
    /**
     * A TreeSet keeps each omitted name once, in sorted order.
     */
    TreeSet<String> omitted = new TreeSet<>();
    List<String> transcripts = new ArrayList<>();
    TreeMap<String,String> genome = new TreeMap<>();
    TreeMap<String,List<String>> sequenceMap;
    String outFile;
    String genomeFasta;

    @Override
    public void run() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
