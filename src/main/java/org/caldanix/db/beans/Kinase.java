/*
 * Command-line loader that reads transcript names one per line from the file named in args[0]. It
 * resolves each name to a WBGene ID through Gene.fromTranscript and inserts that ID into the
 * Kinase table.
 */
package org.caldanix.db.beans;

import java.io.BufferedReader;
import java.io.FileReader;

import org.caldanix.db.MySql;

public class Kinase
{

    public Kinase(String wbgene)
    {
        wbGene = wbgene;
    }

    public static void main(String[] args) throws Exception
    {
        BufferedReader reader = new BufferedReader(new FileReader(args[0]));
        String transcript = reader.readLine();

        // One Gene object is reused for every transcript and refilled by each fromTranscript call.
        Gene gene = new Gene();
        while (transcript != null)
        {
            gene.fromTranscript(MySql.getMySql(), transcript);
            String wbGene = gene.getWBGene();
            String sql = String.format("insert into Kinase values('%s')", wbGene);
            MySql.getMySql().execute(sql);

            transcript = reader.readLine();
        }
    }

    String wbGene;

}
