/*
 * Holds one gene row from the Gene table and moves it between the database and memory. Rows load
 * through lookups that all end in fromResultSet, which fills the identifiers. It builds a
 * GeneRegion only when the row has a Chromosome value, and it loads exons only when withExons is
 * set. The region must be set before neighbour lookups, intergenic regions or strand labels are
 * asked for. Static helpers read or bulk-update the whole table, and main runs the region refresh.
 */
package org.caldanix.db.beans;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.caldanix.db.MySql;
import org.caldanix.mysql.WBGeneAnnotation;

public class Gene
{
    public Gene() {}
    
    /**
     * Tries the WBGene column first, then Sequence, then CGC, and stops at the first lookup that
     * sets the WBGene field; if none match, the fields stay null. Exons are never loaded here,
     * because withExons is cleared before the lookups run.
     */
    public Gene(String gene) throws Exception
    {
        this();
        withExons = false;
        fromWBGene(MySql.getMySql(), gene);
        if (WBGene != null) {
            return;
        }
        fromMySqlBySequence(MySql.getMySql(), gene);
        if (WBGene != null) {
            return;
        }
        fromMySqlByCGC(MySql.getMySql(), gene);
    }

    public Gene(WBGene wbgene)
    {
        this(wbgene.ID, wbgene.CGC, wbgene.seqName);
        withExons = false;
    }
    
    public Gene(String WBGene, String CGC, String sequence)
    {
        this.CGC = CGC;
        Sequence = sequence;
        this.WBGene = WBGene;
        withExons = false;
    }
    
    public WBGeneAnnotation getUpGene(String biotype) throws Exception
    {
        // Finds the nearest gene of the biotype on the same chromosome that starts after this
        // region ends. The region must be non-null.
        String sql = String.format("Select * from WBGeneAnnotation where Chromosome='%s' and Start>%d and BioType='%s' order by Start ASC limit 1",region.chromosome,region.end,biotype);
        ResultSet rs = MySql.getMySql().execute(sql);
        WBGeneAnnotation rightGene = new WBGeneAnnotation();
        rightGene.fromResultSet(rs);
        // A null name on the filled annotation is treated as no neighbour.
        if (rightGene.getName() == null) {
            return null;
        } else {
            return rightGene;
        }
    }
    
    public WBGeneAnnotation getDownGene(String biotype) throws Exception
    {
        // This is the mirror of getUpGene: it takes the gene with the greatest End below this
        // region's start.
        String sql = String.format("Select * from WBGeneAnnotation where Chromosome='%s' and End<%d and BioType='%s' order by End DESC limit 1",region.chromosome,region.start,biotype);
        ResultSet rs = MySql.getMySql().execute(sql);
        WBGeneAnnotation leftGene = new WBGeneAnnotation();
        leftGene.fromResultSet(rs);
        if (leftGene.getName() == null) {
            return null;
        } else {
            return leftGene;
        }
    }
    
     public IntergenicRegion intergenicRegion(MySql db,String biotype) throws Exception
    {
        if (region == null) {
            return null;
        }
        WBGeneAnnotation leftGene = getDownGene(biotype);
        WBGeneAnnotation rightGene = getUpGene(biotype);
        // With both neighbours, the region lies between them. With only a left neighbour, it runs
        // on to Integer.MAX_VALUE. Otherwise it starts at position 1.
        if (leftGene != null && rightGene != null) {
            return new IntergenicRegion(leftGene, rightGene);
        } else if (leftGene != null) {
            return new IntergenicRegion(leftGene, Integer.MAX_VALUE);
        } else {
            return new IntergenicRegion(1, rightGene); 
        }
    }
    
    public void updateDB(MySql db) throws Exception
    {
        String sql = String.format("Select * from Gene where WBGene = '%s'",WBGene);
        ResultSet rs2 =  db.execute(sql);
        // The insert makes sure a row exists, so the updates below always have a row to change.
        if (!rs2.next()) {
            sql = String.format("Insert into Gene (WBGene) values ('%s')", WBGene);
            db.execute(sql);
        }
        
        // Region columns are written only when a region is known, so the coordinates already
        // stored survive a save of a gene without a region.
        db.update("Update Gene set CGC=?,Sequence=? where WBGene=?", CGC, Sequence, WBGene);
        if (region != null) {
            sql = String.format("Update Gene set Chromosome='%s',Strand=%d,Start=%d,End=%d where WBGene='%s'",region.chromosome,region.strand,region.start,region.end,WBGene);
            db.execute(sql);
        }

    }
    
    public static void updateFromWormBase(MySql db) throws Exception
    {
        String sql = "Select distinct WBGene from WBGenes";
        ResultSet rs = db.execute(sql);
        // For each distinct WBGene in WBGenes, fetches current names, inserts the row if it is
        // missing, and then overwrites CGC and Sequence.
        while(rs.next()) {
            WBGene wbGene = new WBGene();
            wbGene.fetchFromWormBase(rs.getString("WBGene"));
            sql = String.format("Select * from Gene where WBGene = '%s'",wbGene.getID());
            ResultSet rs2 =  db.execute(sql);
            if (!rs2.next()) {
                sql = String.format("Insert into Gene (WBGene) values ('%s')", wbGene.getID());
                db.execute(sql);
            }
            sql = String.format("Update Gene set CGC='%s',Sequence='%s' where WBGene='%s'",wbGene.getCGC(),wbGene.getSequenceName(),wbGene.getID());
            db.execute(sql);
            System.out.println(wbGene.getID());
        }        
    }
    
    public static void updateRegions(MySql db) throws Exception
    {
        String sql = "Select * from Gene";
        ResultSet rs = db.execute(sql);
        while (rs.next()) {
            // Only the three identifiers are taken from the row, so the region comes entirely from
            // TSS. Rows where TSS yields no region keep their old coordinates.
            Gene gene = new Gene(rs.getString("WBGene"),rs.getString("CGC"),rs.getString("Sequence"));
            System.out.println(gene.WBGene);
            org.caldanix.modencode.TSS tss = new org.caldanix.modencode.TSS(gene);
            gene.region = tss.getRegion();
            if (gene.region != null) {
                sql = String.format("Update Gene set Chromosome='%s',Strand=%d,Start=%d,End=%d where WBGene='%s'",gene.region.chromosome,gene.region.strand,gene.region.start,gene.region.end,gene.WBGene);
                db.execute(sql);
            }
        }
    }
    
    public static ArrayList<Gene> allGenes(MySql db) throws Exception
    {
        ArrayList<Gene> ret = new ArrayList<>();
        String sql = "Select * from Gene";
        ResultSet rs = db.execute(sql);
        while(rs.next()) {
            // The no-argument constructor leaves withExons true, so every gene returned here also
            // has its exons loaded.
            Gene gene = new Gene();
            gene.fromResultSet(db, rs);
            ret.add(gene);
        }
        return ret;
    }
    
    public final void fromMySqlBySequence(MySql db, String seq) throws Exception
    {
        PreparedStatement ps = db.getStatement("Select * from Gene where Sequence=? ");
        ps.setString(1, seq);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            fromResultSet(db, rs);
        }   
    }
    
    public final void fromMySqlByCGC(MySql db, String cgc) throws Exception
    {
        PreparedStatement ps = db.getStatement("Select * from Gene where CGC=? ");
        ps.setString(1, cgc);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            fromResultSet(db, rs);
        } 
    }
    
    public final void fromWBGene(MySql db, String wbg) throws Exception
    {
        PreparedStatement ps = db.getStatement("Select * from Gene where WBGene=? ");
        ps.setString(1, wbg);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            fromResultSet(db, rs);
        } 
    }
    
    public void fromMySqlByAlias(MySql db, String alias) throws Exception
    {
        String sql = String.format("Select * from Gene G,WBGenes W where G.WBGene=W.WBGene and W.Alias='%s' ",alias);
        ResultSet rs = db.execute(sql);
        if (rs.next()) {
            fromResultSet(db, rs);
        } 
    }
    
    public void fromTranscript(MySql db,String transcript) throws Exception
    {
        String sql = String.format("select * from Transcript T ,Gene G where G.WBGene=T.WBGene and T.TranscriptName='%s'", transcript);
        ResultSet rs = db.execute(sql);
        if (rs.next()) {
            fromResultSet(db,rs);
        }
    }
    
    /**
     * Fills only the identifier, operon and region fields and never touches exons, so it needs no
     * database handle.
     */
    public void fromResultSetNoExons(ResultSet rs) throws Exception
    {
        WBGene = rs.getString("WBGene");
        CGC = rs.getString("CGC");
        Sequence = rs.getString("Sequence");
        String chromosome = rs.getString("Chromosome");
        // A result set without an OperonID column still loads; operon then keeps whatever value it
        // had before.
        try {
            operon = rs.getString("OperonID");
        } catch (Exception exc) {
        }
        // The region is reset first, so a row with a null Chromosome leaves the gene without a
        // region rather than with a stale one.
        region = null;
        if (chromosome != null) {
            // The region is built with dna set to false, unlike the four-argument GeneRegion
            // constructor.
            region = new GeneRegion(chromosome, rs.getInt("Start"), rs.getInt("End"), rs.getInt("Strand"),false);
        } 
    }
    
    private void fromResultSet(MySql db,ResultSet rs) throws Exception
    {
        fromResultSetNoExons(rs);
        // Exons are fetched with this gene already filled, because Exon.getExons receives the gene
        // itself.
        if (withExons) {
            exons = Exon.getExons(db, this);
        }
    }
    
    public String getWBGene()
    {
        return WBGene;
    }
    
    public String getCGC()
    {
        return CGC;
    }
    
    public String getSequenceName()
    {
        return Sequence;
    }
    
    public GeneRegion getRegion()
    {
        return region;
    }
    
    public void setRegion(GeneRegion region)
    {
        this.region = region;
    }
    
    public String getName()
    {
        // Prefers CGC and falls back to Sequence when CGC is null or empty. For example, CGC ""
        // with Sequence "F10B5.1" gives "F10B5.1".
        if(CGC != null && !CGC.equals("")) {
            return CGC;
        } else {
            return Sequence;
        }
    }
    
    public String getOperon()
    {
        return operon;
    }
    
    public List<Exon> getExons()
    {
        return exons;
    }
    
    public String getStrandLabel()
    {
        // Strand 1 gives "-->" and any other value gives "<--". The region must be non-null.
        if(region.getStrand() == 1) {
            return "-->";
        } else {
            return "<--";
        }
    }
    
    @Override
    public String toString()
    {
        return getName();
    }
    
    public void setWithExons(boolean w)
    {
        withExons = w;
    }
    
    
    public static ArrayList<Gene> getGenesOnChromosome(String cr) throws Exception
    {
        // Groups by Sequence, so each sequence appears once, spanning from the minimum Start to
        // the maximum End of its rows. The left join leaves OperonID null for genes outside an
        // operon. Rows with a null Strand are excluded.
        String sql = String.format("select OperonID,CGC,G.WBGene,Sequence,Chromosome,Strand,min(Start) Start,max(End) End,Gene from Gene G left join OperonGenes O on G.WBGene=O.WBGene where Chromosome = '%s' and Strand is not null group by Sequence order by Start",cr);
        ArrayList<Gene> ret = new ArrayList<Gene>();
        ResultSet rs = MySql.getMySql().execute(sql);
        while(rs.next()) {
            Gene gene = new Gene();
            gene.fromResultSetNoExons(rs);
            ret.add(gene);
        }
        return ret;
    }
    
    public static List<String> oldgetGenesOnChromosome(String cr) throws Exception
    {
        // Returns only distinct sequence names in Start order, with no other gene fields.
        String sql = String.format("Select distinct Sequence from Gene where Chromosome = '%s' and Strand is not null order by Start",cr);
        ArrayList<String> ret = new ArrayList<String>();
        ResultSet rs = MySql.getMySql().execute(sql);
        while(rs.next()) {
            String g = rs.getString("Sequence");
            ret.add(g);
        }
        return ret;
    }
    
    public static void main(String[] args)
    {
        try {
            MySql db = MySql.getMySql();
            updateRegions(db) ;
        } catch(Exception exc) {
            exc.printStackTrace();
        }
    }
    
    /**
     * This is true only for instances made with the no-argument constructor; every other
     * constructor clears it.
     */
    boolean withExons = true;
    String WBGene;
    String CGC;
    String Sequence;
    GeneRegion region;
    List<Exon> exons;
    String operon;

}
