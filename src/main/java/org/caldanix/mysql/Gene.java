/*
 * Reads a comma-separated gene identifier file and inserts one WormBaseGene row per line, taking
 * fields 1 to 4 as WBGene, CGC, Sequence and Status and ignoring field 0, then prints how many
 * rows were inserted. main runs this load on a fixed path.
 */
package org.caldanix.mysql;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;

import org.caldanix.db.MySql;

public class Gene
{
    public static void updateWBGeneUsingGene(String table, String geneCol)
    {

    }
    public static void loadFromWormbaseTxtFile(File file) throws Exception
    {
        PreparedStatement state = MySql.getMySql().getStatement("insert into WormBaseGene (WBGene,CGC,Sequence,Status) values (?,?,?,?)");
        BufferedReader reader = new BufferedReader(new FileReader(file));
        // No header is skipped here: the first line is inserted like every other.
        String line = reader.readLine();
        int count = 0;
        while(line != null)
        {
            // String.split drops trailing empty fields, so a line whose last columns are blank
            // yields fewer than five tokens and toks[4] throws.
            String toks[] = line.split(",");
            String wbGene = toks[1];
            String cgc = toks[2];
            String seq = toks[3];
            String status = toks[4];
            state.setString(1, wbGene);
            state.setString(2, cgc);
            state.setString(3, seq);
            state.setString(4, status);
            state.execute();
            line = reader.readLine();
            count++;
        }
        System.out.println(count);

    }
    public static void main(String[] args) throws Exception
    {
        File file = new File("/net/labstore/vol2/home/labuser/Desktop/WormBase/c_elegans.canonical_bioproject.current.geneIDs.txt");
        loadFromWormbaseTxtFile(file);
    }
}
