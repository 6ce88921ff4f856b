/*
 * Appends an FBgn column to a fixed tab-separated expression matrix and writes a copy named with
 * _FBgn before the extension. The header row gives the index of the column named gene. Each row's
 * value in that column goes to getBaseGene of a ModelGFF_Fly built from a fixed GFF3 file, and the
 * result is printed as the last cell.
 */
package org.caldanix.gene.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;

/**
 * add the corresonding bas gene names for fly genes with isoforms.
 *
 */
public class AddFBgn {
    
    public static void main(String [] args) throws Exception {
        File gffFile = new File("/net/labshare/vol9/dm6/dmel-all-r6.49.flybase.gff3");
        ModelGFF_Fly gff = new ModelGFF_Fly(gffFile);
        
        File inFile = new File("/net/labshare/vol9/ChipSeqPipeline/fly_exp_matrix_renamed_and_clean_with_83_cell_types.tsv");
        File outFile = new File(inFile.getPath().replace(".tsv", "_FBgn.tsv"));
        PrintStream stream = new PrintStream(outFile);
        
        String geneCol = "gene";
        // If no header cell equals gene, col stays -1 and the first data row fails with an index
        // exception.
        int col = -1;
        BufferedReader reader = new BufferedReader(new FileReader(inFile));
        String[] toks = reader.readLine().split("\t");
        for (int i = 0;i < toks.length; ++i) {
            if (toks[i].equals(geneCol)) {
                col = i;
                break;
            }
        }
        stream.print(toks[0]);
        for (int i = 1; i < toks.length; ++i) {
            stream.printf("\t%s", toks[i]);
        }
        stream.print("\tFBgn\n");
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            // The limit -1 keeps trailing empty cells, so each row keeps its columns.
            toks = line.split("\t", -1);
            // The result is printed with %s, so a null base gene shows as the text null.
            String fbgn = gff.getBaseGene(toks[col]);
            stream.print(toks[0]);
            for (int i = 1; i < toks.length; ++i) {
                stream.printf("\t%s", toks[i]);
            }
            stream.printf("\t%s\n", fbgn);
        }
        reader.close();
        stream.close();
    }

}
