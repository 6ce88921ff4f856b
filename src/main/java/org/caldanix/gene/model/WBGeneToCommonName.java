/*
 * Reads one gene identifier per line from standard input and prints slot 1 of the triplet that
 * geneNameTriplet returns for it. The GFF comes from the first argument or a fixed default path.
 */
package org.caldanix.gene.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class WBGeneToCommonName {

    public static void main(String[] args) throws Exception {

        File gffFile = null;
        if (args.length == 0) {
            gffFile = new File("/net/labshare/vol9/References/WS253/WormBase.gff3");
        } else {
            gffFile = new File(args[0]);
        }

        ModelFromGFF gff = new ModelFromGFF(gffFile);

        BufferedReader reader = new BufferedReader(new InputStreamReader( System.in));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String[] triplet = gff.geneNameTriplet(line);
            System.out.println(triplet[1]);
        }
    }
}
