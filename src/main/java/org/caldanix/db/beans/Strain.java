/*
 * Holds one strain record and moves it between a spreadsheet row, the database and getters.
 * fromSheetRow matches cells to fields by the header text in row 0. toMySql first makes sure a row
 * exists for the name, then writes each non-null field with its own UPDATE. The two fromMySql
 * methods rebuild a strain from a query by name. Dates are written as year, month and day through
 * one shared static formatter.
 */
package org.caldanix.db.beans;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Cell;
import jxl.DateCell;
import jxl.Sheet;

import org.caldanix.db.MySql;

public class Strain {
	
	String name;
	Date date;
	String genotype;
	String reporterAllele;
	String lineageAllele;
	String construct;
	String constructID;
	String createdBy;

	public Strain() {
	}
	
	/**
	 * Header order does not matter and unknown headers are ignored, but the data row must have at
	 * least as many cells as row 0.
	 */
	public void fromSheetRow(Sheet sheet,int row) {
		Cell[] heads = sheet.getRow(0);
		Cell[] cells = sheet.getRow(row);
		for(int i=0; i<heads.length; i++) {
			String head = heads[i].getContents();
			if(head.equals("Strain Designation")) {
				name = cells[i].getContents();
			}
			else if(head.equals("Genotype (and plate position)")) {
				genotype = cells[i].getContents();
			}
			else if(head.equals("Reporter Allele")) {
				reporterAllele = cells[i].getContents();
			}
			else if(head.equals("Reporter Construct")) {
				construct = cells[i].getContents();
			}
			else if(head.equals("Creator")) {
				createdBy = cells[i].getContents();
			}
			else if(head.equals("Entry Date")) {
				// Only a cell that jxl typed as a date is kept, so text that only looks like a
				// date leaves the date null.
				if(cells[i] instanceof DateCell) {
					DateCell dateCell = (DateCell) cells[i];
					date = dateCell.getDate();
				}
				else {
					date = null;
				}
			}
			else if(head.equals("Parents or Lineage Alleles")) {
				lineageAllele = cells[i].getContents();
			}
		}
	}
	
	/**
	 * Null fields skip their UPDATE, so existing column values survive. For example, a sheet with
	 * no Creator column keeps the stored CreatedBy.
	 */
	public void toMySql(MySql db) throws Exception {
		PreparedStatement select = db.getStatement("Select * from Strains where Strain=?");
		select.setString(1, name);
		ResultSet rs = select.executeQuery();
		// The bare insert guarantees a row for the UPDATE statements below to change.
		if(!rs.next()) {
			db.update("Insert into Strains (Strain) values (?)", name);
		}
		if(genotype != null) {
			db.update("Update Strains set Genotype=? where Strain=?", genotype, name);
		}
		if(construct != null) {
			db.update("Update Strains set Construct=? where Strain=?", construct, name);
		}
		if(createdBy != null) {
			db.update("Update Strains set CreatedBy=? where Strain=?", createdBy, name);
		}
		if(date != null) {
			db.update("Update Strains set EntryDate=? where Strain=?", getDateString(), name);
		}
		if(lineageAllele != null) {
			db.update("Update Strains set LineageAllele=? where Strain=?", lineageAllele, name);
		}
		if(reporterAllele != null) {
			db.update("Update Strains set ReportAllele=? where Strain=?", reporterAllele, name);
		}
	}
	
	/**
	 * Returns null when no row matches. The name comes from the argument, not from the result set.
	 */
	public static Strain fromMySql(MySql db,String strainName) throws Exception {
		PreparedStatement ps = db.getStatement("Select * from Strains where Strain=?");
		ps.setString(1, strainName);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			Strain strain = new Strain();
			strain.name = strainName;
			strain.genotype = rs.getString("Genotype");
			strain.construct = rs.getString("Construct");
			strain.createdBy = rs.getString("CreatedBy");
			strain.lineageAllele = rs.getString("LineageAllele");
			strain.reporterAllele = rs.getString("ReportAllele");
			strain.date = rs.getDate("EntryDate");
			return strain;
		}
		return null;
	}
	
	/**
	 * Uses the shared MySql.getMySql() connection and a table with different column names, and
	 * also fills constructID, which the other loader leaves null.
	 */
	public static Strain fromMySql(String strainName) throws Exception {
		PreparedStatement ps = MySql.getMySql().getStatement("Select * from Strain where StrainID=?");
		ps.setString(1, strainName);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
		    Strain strain = new Strain();
			strain.name = strainName;
			strain.genotype = rs.getString("Genotype");
			strain.construct = rs.getString("ConstructType");
			strain.constructID = rs.getString("ConstructID");
			strain.createdBy = rs.getString("Creator");
			strain.lineageAllele = rs.getString("LineageAllele");
			strain.reporterAllele = rs.getString("ReporterAllele");
			strain.date = rs.getDate("EntryDate");
			return strain;
		}
		return null;
	}
	
	private String replace(String inString) {
		return inString.replaceAll("'","''");
	}
	
	public String getName() {
		return name;
	}
	
	public Date getDate() {
		return date;
	}
	
	/**
	 * An empty string stands for a missing date, which lets the value be printed directly.
	 */
	public String getDateString() {
		if(date != null) {
			return outFormat.format(date);
		}
		return "";
	}
	
	public String getGenotype() {
		return genotype;
	}
	
	public String getReportAllele() {
		return reporterAllele;
	}
	
	public String getLineageAllele() {
		return lineageAllele;
	}
	
	public String getCreatedBy() {
		return createdBy;
	}
	
	public String getConstructType() {
		return construct;
	}
	
	public String getConstructID() {
		return constructID;
	}
	
	/**
	 * Formats as "ID (type)"; a null part prints as the text null.
	 */
	public String getConstruct() {
		return String.format("%s (%s)",constructID,construct);
	}
	
	/**
	 * Shared by every instance, and getDateString is its only user here.
	 */
	static SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
}
