/*
 * Rewrites a FASTA file so that its records follow the order of IDs listed one per line in a
 * separate ordering file. init loads every record into a map keyed by its ID, then run streams the
 * ordering file and prints each matching record whole. The three paths must be set through the
 * setters before run is called, and each run reloads the map from inFasta.
 */
package org.caldanix.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReorderTranscriptome implements Runnable{
    Map<String,ArrayList<String>> fastaMap = new HashMap<>();
    String inFasta;
    String outFasta;
    String ordering;

    @Override
    public void run() {
        try {
            // The map must be filled before any ID is looked up, so init comes first.
            init();
            PrintWriter out = new PrintWriter(outFasta);
            BufferedReader reader = new BufferedReader(new FileReader(ordering));
            // Each ordering line is used whole as an ID, so an ID listed twice has its record
            // written twice.
            String transcriptID = reader.readLine();
            while(transcriptID != null){
                // An ID that is not in the FASTA input writes nothing.
                ArrayList<String> fasta = fastaMap.getOrDefault(transcriptID, new ArrayList<>());
                for(String fastaLine : fasta){
                    out.println(fastaLine);
                }
                transcriptID = reader.readLine();
            }
            out.flush();
            out.close();
            reader.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    
    private void init() throws Exception{

        fastaMap = new HashMap<>();
        // Lines before the first header go into this list, which is never put in the map, so they
        // never reach the output.
        ArrayList<String> fastaList = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new FileReader(inFasta));
        String line = reader.readLine();
        while(line != null){
            if (line.startsWith(">")) {
                // The key is the header's first space-separated token without '>', so ">tx1
                // gene=a" gives "tx1"; a repeated ID replaces the earlier record.
                String tokens[] = line.split(" ");
                fastaList = new ArrayList<>();
                fastaMap.put(tokens[0].substring(1), fastaList);
            }
            // The header is stored as the record's first line, so the output reproduces it; empty
            // lines are dropped.
            if (!line.isEmpty()) fastaList.add(line);
            line = reader.readLine();
        }    
        reader.close();
    }

    /**
     * A non-String argument makes the cast throw ClassCastException; the same holds for the other
     * two setters.
     */
    public void setInFasta(Object obj){
        inFasta = (String) obj;
    }
    
    public void setOutFasta(Object obj){
        outFasta = (String) obj;
    }

    public void setOrdering(Object obj){
        ordering = (String) obj;
    }
    
}
