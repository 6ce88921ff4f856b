package org.caldanix.db.beans;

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
	
	public void fromSheetRow(Sheet sheet, int row)
	{
		Cell[] heads = sheet.getRow(0);
		Cell[] rowCells = sheet.getRow(row);
		
		for(int i=0; i<heads.length; i++)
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
	
	public void toMySql(MySql db) throws Exception
	{
		String sql = String.format("Select * from Plasmids where Plasmid='%s'", name);
		ResultSet rs = db.execute(sql);
		if(!rs.next())
		{
			sql = String.format("Insert into Plasmids (Plasmid) values ('%s')", name);
			db.execute(sql);
		}
		else
		{
			System.out.printf("Duplicate plamid: %s\n", name);
		}
		
		if(gene != null)
		{
			sql = String.format("Update Plasmids set Gene='%s' where Plasmid='%s'",gene,name);
			db.execute(sql);
		}
		if(leftPrimer != null)
		{
			sql = String.format("Update Plasmids set LeftPrimer='%s' where Plasmid='%s'",leftPrimer,name);
			db.execute(sql);
		}
		if(rightPrimer != null)
		{
			sql = String.format("Update Plasmids set RightPrimer='%s' where Plasmid='%s'",rightPrimer,name);
			db.execute(sql);
		}
		if(vector != null)
		{
			sql = String.format("Update Plasmids set Vector='%s' where Plasmid='%s'",vector,name);
			db.execute(sql);
		}
		if(transcript != null)
		{
			sql = String.format("Update Plasmids set Transcript='%s' where Plasmid='%s'",transcript,name);
			db.execute(sql);
		}
		if(promoterLength != null)
		{
			sql = String.format("Update Plasmids set PromoterLength=%d where Plasmid='%s'",promoterLength,name);
			db.execute(sql);
		}
		if(strains != null)
		{
			sql = String.format("Update Plasmids set Strains=%d where Plasmid='%s'",strains,name);
			db.execute(sql);
		}
	}
	
	public static Plasmid fromMySql(MySql db, String plasmidName) throws Exception
	{
		String sql = String.format("Select * from Plasmids where Plasmid='%s'", plasmidName);
		ResultSet rs = db.execute(sql);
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
	
	public static Plasmid fromMySql(String plasmidID) throws Exception
	{
		String sql = String.format("Select * from Plasmid where PlasmidID='%s'", plasmidID);
		ResultSet rs = MySql.getMySql().execute(sql);
		if(rs.next())
		{
			Plasmid plasmid = new Plasmid();
			plasmid.name = rs.getString("PlasmidName");
			plasmid.gene = rs.getString("Gene");
			plasmid.transcript = rs.getString("Transcript");
			plasmid.vector = rs.getString("Vector");
			
			int design = rs.getInt("Design");
			sql = String.format("select * from PrimerDesign where Transcript='%s' and Design=%d", plasmid.transcript,design);
			ResultSet designRS = MySql.getMySql().execute(sql);
			designRS.next();
			plasmid.promoterLength = designRS.getInt("SequenceLength");
			plasmid.leftPrimer = designRS.getString("LPrimer");
			plasmid.rightPrimer = designRS.getString("RPrimer");
			
			String constructID = rs.getString("PlasmidID");
			sql = String.format("select StrainID from Strain where ConstructID='%s'", constructID);
			ResultSet strainRS = MySql.getMySql().execute(sql);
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
