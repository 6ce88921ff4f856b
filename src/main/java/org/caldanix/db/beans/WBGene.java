package org.caldanix.db.beans;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.caldanix.db.MySql;
import org.w3c.dom.Document;

/**
 * A gene's WormBase id, CGC name and sequence name, as WormBase's XML web service gives them.
 */
public class WBGene
{
    /**
     * Asks WormBase for the Gene object; a name the reply lacks is "".
     */
    public void fetchFromWormBase(String wbGene) throws Exception
    {
        URL url = new URL(String.format("%s/db/misc/xml?name=%s;class=Gene", wormBase(), wbGene));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream());
        XPath xpath = XPathFactory.newInstance().newXPath();
        ID = wbGene;
        CGC = xpath.evaluate("/ACEDB/Gene/CGC_name/@value", doc);
        seqName = xpath.evaluate("/ACEDB/Gene/Sequence_name/@value", doc);
    }
    
    /**
     * The alias is resolved to its WBGene through the WBGenes table; an unknown alias fetches
     * nothing.
     */
    public void fetchFromWormBaseByAlias(MySql db, String alias) throws Exception
    {
        PreparedStatement ps = db.getStatement("Select WBGene from WBGenes where Alias=?");
        ps.setString(1, alias);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            fetchFromWormBase(rs.getString("WBGene"));
        }
    }
    
    /**
     * The WormBase server, from the system property caldanix.wormbase.url.
     */
    static String wormBase()
    {
        return System.getProperty("caldanix.wormbase.url", "http://www.wormbase.org");
    }
    
    public String getID()
    {
        return ID;
    }
    
    public String getCGC()
    {
        return CGC == null ? "" : CGC;
    }
    
    public String getSequenceName()
    {
        return seqName;
    }
    
    String ID;
    String CGC;
    String seqName;
}
