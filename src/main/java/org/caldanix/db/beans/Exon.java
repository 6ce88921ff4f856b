package org.caldanix.db.beans;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.caldanix.db.MySql;

/**
 * One exon of a gene, a row of the Exon table.
 */
public class Exon extends GeneRegion
{
    public Exon(String chromo, int start, int end, int strand)
    {
        super(chromo, start, end, strand, false);
    }
    
    /**
     * The gene's exons in order of start.
     */
    public static List<Exon> getExons(MySql db, Gene gene) throws Exception
    {
        ArrayList<Exon> ret = new ArrayList<>();
        PreparedStatement ps = db.getStatement("Select * from Exon where WBGene=? order by Start");
        ps.setString(1, gene.getWBGene());
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            ret.add(new Exon(rs.getString("Chromosome"), rs.getInt("Start"), rs.getInt("End"), rs.getInt("Strand")));
        }
        return ret;
    }
}
