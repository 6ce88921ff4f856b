/*
 * Holds one plasmid record and moves it between a spreadsheet row, the Plasmids table and a set of
 * related tables. fromSheetRow maps columns by the header text in row 0, and toMySql writes the
 * record keyed by name. The two fromMySql methods build a new instance, one from a Plasmids row
 * and the other by combining Plasmid, PrimerDesign and Strain rows.
 */
package org.caldanix.db.beans;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jxl.Cell;
import jxl.Sheet;

import org.caldanix.db.MySql;

public class Plasmid
{
	String name;
	String gene;
	String transcript;
	Integer promoterLength;
	String leftPrimer;
	String rightPrimer;
	String vector;
	Integer strains;
	
	/**
	 * Matches each column's header in row 0 against fixed names with exact, case-sensitive
	 * comparison, and ignores unknown headers. The loop stops at the shorter of the header row and
	 * this row, so cells missing from a short row leave their fields unchanged.
	 */
	public void fromSheetRow(Sheet sheet, int row)
	{
		Cell[] heads = sheet.getRow(0);
		Cell[] rowCells = sheet.getRow(row);
		
		for(int i=0; i<heads.length && i<rowCells.length; i++)
		{
			String head = heads[i].getContents();
			if(head.equals("Plasmid Name"))
			{
				name = rowCells[i].getContents();
			}
			else if(head.equals("Transcript"))
			{
				transcript = rowCells[i].getContents();
			}
			else if(head.equals("Gene"))
			{
				gene = rowCells[i].getContents();
			}
			else if(head.equals("Left Primer"))
			{
				leftPrimer = rowCells[i].getContents();
			}
			else if(head.equals("Right Primer"))
			{
				rightPrimer = rowCells[i].getContents();
			}
			else if(head.equals("Vector"))
			{
				vector = rowCells[i].getContents();
			}
			else if(head.equals("Length"))
			{
				try
				{
					// A blank or non-numeric Length cell makes valueOf throw and sets
					// promoterLength to null, which toMySql then skips.
					promoterLength = Integer.valueOf(rowCells[i].getContents());
				}
				catch(Exception exc)
				{
					promoterLength = null;
				}
			}
			else if(head.equals("Integrated-Expressing Strains"))
			{
				try
				{
					strains = Integer.valueOf(rowCells[i].getContents());
				}
				catch(Exception exc)
				{
					strains = null;
				}
			}
		}
	}
	
	/**
	 * Inserts a row for name if none exists, otherwise prints the duplicate. In both cases the
	 * non-null fields are then written, so a duplicate name overwrites the stored values field by
	 * field.
	 */
	public void toMySql(MySql db) throws Exception
	{
		PreparedStatement ps = db.getStatement("Select * from Plasmids where Plasmid=?");
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		if(!rs.next())
		{
			db.update("Insert into Plasmids (Plasmid) values (?)", name);
		}
		else
		{
			System.out.printf("Duplicate plamid: %s\n", name);
		}
		
		if(gene != null)
		{
			db.update("Update Plasmids set Gene=? where Plasmid=?", gene, name);
		}
		if(leftPrimer != null)
		{
			db.update("Update Plasmids set LeftPrimer=? where Plasmid=?", leftPrimer, name);
		}
		if(rightPrimer != null)
		{
			db.update("Update Plasmids set RightPrimer=? where Plasmid=?", rightPrimer, name);
		}
		if(vector != null)
		{
			db.update("Update Plasmids set Vector=? where Plasmid=?", vector, name);
		}
		if(transcript != null)
		{
			db.update("Update Plasmids set Transcript=? where Plasmid=?", transcript, name);
		}
		if(promoterLength != null)
		{
			db.update("Update Plasmids set PromoterLength=? where Plasmid=?", promoterLength, name);
		}
		if(strains != null)
		{
			db.update("Update Plasmids set Strains=? where Plasmid=?", strains, name);
		}
	}
	
	/**
	 * Looks the plasmid up by name in the Plasmids table and returns null when it is absent.
	 * getInt turns SQL NULL into 0, so promoterLength and strains come back as 0 rather than null.
	 */
	public static Plasmid fromMySql(MySql db, String plasmidName) throws Exception
	{
		PreparedStatement ps = db.getStatement("Select * from Plasmids where Plasmid=?");
		ps.setString(1, plasmidName);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			Plasmid plasmid = new Plasmid();
			plasmid.name = plasmidName;
			plasmid.gene = rs.getString("Gene");
			plasmid.transcript = rs.getString("Transcript");
			plasmid.promoterLength = rs.getInt("PromoterLength");
			plasmid.leftPrimer = rs.getString("LeftPrimer");
			plasmid.rightPrimer = rs.getString("RightPrimer");
			plasmid.vector = rs.getString("Vector");
			plasmid.strains = rs.getInt("Strains");
			return plasmid;
		}
		return null;
	}
	
	/**
	 * Builds a plasmid from the Plasmid row for plasmidID, then takes promoter length and primers
	 * from the PrimerDesign row matching its transcript and design number. It also counts the
	 * Strain rows whose ConstructID equals the plasmid ID, and returns null when no Plasmid row
	 * matches.
	 */
	public static Plasmid fromMySql(String plasmidID) throws Exception
	{
		PreparedStatement ps = MySql.getMySql().getStatement("Select * from Plasmid where PlasmidID=?");
		ps.setString(1, plasmidID);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			Plasmid plasmid = new Plasmid();
			plasmid.name = rs.getString("PlasmidName");
			plasmid.gene = rs.getString("Gene");
			plasmid.transcript = rs.getString("Transcript");
			plasmid.vector = rs.getString("Vector");
			
			int design = rs.getInt("Design");
			String sql = String.format("select * from PrimerDesign where Transcript='%s' and Design=%d", plasmid.transcript,design);
			ResultSet designRS = MySql.getMySql().execute(sql);
			designRS.next();
			plasmid.promoterLength = designRS.getInt("SequenceLength");
			plasmid.leftPrimer = designRS.getString("LPrimer");
			plasmid.rightPrimer = designRS.getString("RPrimer");
			
			String constructID = rs.getString("PlasmidID");
			ps = MySql.getMySql().getStatement("select StrainID from Strain where ConstructID=?");
			ps.setString(1, constructID);
			ResultSet strainRS = ps.executeQuery();
			// strains is the number of matching Strain rows, e.g. three strains built from this
			// construct give 3, and none gives 0.
			plasmid.strains = 0;
			while(strainRS.next())
			{
				plasmid.strains++;
			}
			return plasmid;
		}
		return null;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getGene()
	{
		return gene;
	}
	
	public String getTranscript()
	{
		return transcript;
	}
	
	public Integer getPromoterLength()
	{
		return promoterLength;
	}
	
	public String getLeftPrimer()
	{
		return leftPrimer;
	}
	
	public String getRightPrimer()
	{
		return rightPrimer;
	}
	
	public Integer getStrains()
	{
		return strains;
	}
	
	public String getVector()
	{
		return vector;
	}

}
