package org.caldanix.mysql;

import java.sql.ResultSet;

import org.caldanix.db.beans.GeneRegion;

/**
 * One row of the WBGeneAnnotation table: a gene's name and region.
 */
public class WBGeneAnnotation
{
    /**
     * Reads the next row of rs. With no row left, the name stays null.
     */
    public void fromResultSet(ResultSet rs) throws Exception
    {
        if (rs.next()) {
            name = rs.getString("Name");
            region = new GeneRegion(rs.getString("Chromosome"), rs.getInt("Start"), rs.getInt("End"), rs.getInt("Strand"), false);
        }
    }
    
    public String getName()
    {
        return name;
    }
    
    public GeneRegion getRegion()
    {
        return region;
    }
    
    String name;
    GeneRegion region;
}
