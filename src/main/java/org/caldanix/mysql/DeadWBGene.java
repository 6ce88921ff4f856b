/*
 * Loads pairs of retired and replacement gene identifiers from a tab-separated file into the
 * DeadWBGene table, and later rewrites the WBGene column of any named table from those pairs.
 * repairTable reads the pairs back from DeadWBGene, so loadTable (or another loader) must have
 * filled it first.
 */
package org.caldanix.mysql;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.caldanix.db.MySql;

public class DeadWBGene
{
    public static void loadTable(String file) throws Exception
    {
        String sql = "Insert into DeadWBGene Values(?,?)";
        PreparedStatement state = MySql.getMySql().getStatement(sql);
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = reader.readLine(); // skip heading
        for (line = reader.readLine(); line != null; line = reader.readLine())
        {
            String[] tokens = line.split("\t");
            // Keeps only the text before the first '(' in each of the first two columns, so "A(x)"
            // becomes "A"; a cell without '(' makes indexOf return -1 and substring throw.
            String dead = tokens[0].substring(0, tokens[0].indexOf('('));
            String merge = tokens[1].substring(0, tokens[1].indexOf('('));
            state.setString(1, dead);
            state.setString(2, merge);
            state.execute();
            System.out.printf("%s     %s\n", dead, merge);
        }
    }

    public static void repairTable(String table) throws Exception
    {
        // The table name is formatted into the SQL text because placeholders can bind only values;
        // the one prepared update is reused for every pair.
        String sql = String.format("Update %s set WBGene = ? where WBGene = ?", table);
        PreparedStatement state = MySql.getMySql().getStatement(sql);
        sql = "Select * from DeadWBGene";
        ResultSet rs = MySql.getMySql().execute(sql);
        while(rs.next())
        {
            String dead = rs.getString("Dead");
            String merge = rs.getString("MergedInto");
            // Pairs are applied in whatever order the select returns them, so for chained merges
            // (A into B, B into C) a row may end at B or C depending on that order.
            state.setString(1, merge);
            state.setString(2, dead);
            state.execute();
        }

    }
    public static void main(String[] args) throws Exception
    {
    }
}
