/*
 * Copies an intron table line by line, inserting after the first column the Sequence that
 * IntronTranscript holds for that intron, or an empty field when none is found. For example
 * "I1,5,6" with sequence S becomes "I1,S,5,6". Only the first matching row is used, and one
 * prepared statement is reused for every line.
 */
package org.caldanix.RNASeq;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.caldanix.db.MySql;

public class InsertGeneIntoIntronDCPMFile {
    
    public static void main(String[] args) throws Exception {
        // Both paths are fixed; no arguments are read.
        insertGenes("/nfs/labdata/UnifiedEmbryonic/introns_2.csv", "/nfs/labdata/UnifiedEmbryonic/introns_2_genes.csv");
    }

    static void insertGenes(String in, String out) throws Exception {
        
        PreparedStatement state = MySql.getMySql().getStatement("select distinct Sequence from IntronTranscript where Intron = ?");
        
        BufferedReader reader = new BufferedReader(new FileReader(in));

        PrintStream stream = new PrintStream(out);

        String line = reader.readLine();
        while (line != null) {
            String[] tokens = line.split(",");
            state.setString(1, tokens[0]);
            String gene = "";
            ResultSet rs = state.executeQuery();
            if (rs.next()) {
                gene = rs.getString("Sequence");
            }
            stream.printf("%s,%s",tokens[0],gene);
            for(int i = 1; i < tokens.length; i++) {
                stream.printf(",%s",tokens[i]);
            }
            stream.println();
            line = reader.readLine();
        }
        
        stream.close();
        
    }
    
}
