package org.caldanix.modencode;

import java.sql.PreparedStatement;

import org.caldanix.db.MySql;
import org.caldanix.db.beans.Gene;
import org.caldanix.db.beans.GeneRegion;
import org.caldanix.mysql.WBGeneAnnotation;

/**
 * A gene's region as the WBGeneAnnotation table gives it; null when the table has no row for the
 * gene.
 */
public class TSS
{
    public TSS(Gene gene) throws Exception
    {
        PreparedStatement ps = MySql.getMySql().getStatement("Select * from WBGeneAnnotation where WBGene=?");
        ps.setString(1, gene.getWBGene());
        WBGeneAnnotation annot = new WBGeneAnnotation();
        annot.fromResultSet(ps.executeQuery());
        region = annot.getRegion();
    }
    
    public GeneRegion getRegion()
    {
        return region;
    }
    
    GeneRegion region;
}
