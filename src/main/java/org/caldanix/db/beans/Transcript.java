/*
 * Represents a transcript by name and length and keeps the Transcript table in step with it.
 * updateDB inserts new names, and for existing names it looks up the gene ID on WormBase before
 * updating length and gene. Static helpers load chromosome coordinates from a tab-separated file
 * and pick the longest transcript per gene. Gene lookup parses WormBase XML through a
 * DocumentBuilder and XPath held in static fields that the constructors create on first use.
 */
package org.caldanix.db.beans;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.caldanix.db.MySql;
import org.w3c.dom.Document;

public class Transcript {
	
	String name;
	
	String WBGene;
	
	Integer length;
	
	String chromosome;
	Integer start;
	Integer end;

	/**
	 * Creates the shared parser and XPath on first construction, and later instances reuse them.
	 */
	public Transcript() throws Exception {
		if(builder == null) {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		if(xpath == null) {
			xpath = XPathFactory.newInstance().newXPath();
		}
	}

	public Transcript(String name, Integer length) throws Exception {
		this();
		this.name = name;
		this.length = length;
	}
	
	public void updateDB(MySql db) throws Exception {
		PreparedStatement select = db.getStatement("Select * from Transcript where TranscriptName=?");
		select.setString(1, name);
		ResultSet rs = select.executeQuery();
		// A new row gets only name and length; the WormBase lookup runs only for rows that already
		// exist.
		if(!rs.next()) {
			PreparedStatement insert = db.getStatement("Insert into Transcript (TranscriptName,Length) values (?,?)");
			insert.setString(1, name);
			setInteger(insert, 2, length);
			insert.executeUpdate();
		}
		else {
			String gene = WBGeneFromWormbase();
			PreparedStatement update = db.getStatement("Update Transcript set Length=?, WBGene=? where TranscriptName=?");
			setInteger(update, 1, length);
			// String.valueOf turns a failed lookup into the text null, not SQL NULL.
			update.setString(2, String.valueOf(gene));
			update.setString(3, name);
			update.executeUpdate();
		}
		
	}
	
	/**
	 * Binds SQL NULL for a null length, because setInt takes a primitive and unboxing null would
	 * throw.
	 */
	private static void setInteger(PreparedStatement ps, int index, Integer value) throws Exception {
		if(value == null) {
			ps.setNull(index, Types.INTEGER);
		}
		else {
			ps.setInt(index, value);
		}
	}
	
	/**
	 * Each line must hold name, chromosome, start and end separated by tabs. Names not in the
	 * table are printed to standard output and skipped.
	 */
	public static void updateStartStop(File file) throws Exception {
		PreparedStatement state = MySql.getMySql().getStatement("Update Transcript set Start = ? , End = ? , Chrom = ? where TranscriptName = ?");
		PreparedStatement select = MySql.getMySql().getStatement("Select * from Transcript where TranscriptName = ?");
		BufferedReader br = new BufferedReader(new FileReader(file));
		String line = br.readLine();
		while(line != null) {
			String[] vals = line.split("\t");
			select.setString(1, vals[0]);
			ResultSet rs = select.executeQuery();
			if(!rs.next()) {
				System.out.println(vals[0]);
			}
			else {
				int start = Integer.valueOf(vals[2]);
				int end = Integer.valueOf(vals[3]);
				state.setInt(1, start);
				state.setInt(2,end);
				state.setString(3,vals[1]);
				state.setString(4,vals[0]);
				state.execute();
			}
			line = br.readLine();
		}
	}

	
	/**
	 * For each distinct gene, keeps the first transcript with the greatest length. A gene whose
	 * lengths are all 0 or NULL (getInt reads NULL as 0) adds nothing. The TreeSet sorts the names
	 * and drops duplicates.
	 */
	public static TreeSet<String> longestTranscripts(MySql db) throws Exception {
		String sql = "Select distinct WBGene from Transcript";
		ResultSet rs = db.execute(sql);
		TreeSet<String> list = new TreeSet<String>();
		PreparedStatement select = db.getStatement("Select * from Transcript where WBGene=?");
		while(rs.next()) {
			String WBGene = rs.getString("WBGene");
			select.setString(1, String.valueOf(WBGene));
			ResultSet rs2 = select.executeQuery();
			String longest = null;
			int len = 0;
			while(rs2.next()) {
				int l = rs2.getInt("Length");
				if(l > len) {
					len = l;
					longest = rs2.getString("TranscriptName");
				}
			}
			if(longest != null) {
				list.add(longest);
			}
		}
		return list;
	}
	
	public static String longestTranscript(MySql db, String wbGeneID) throws Exception {
		PreparedStatement select = db.getStatement("Select * from Transcript where WBGene=?");
		select.setString(1, String.valueOf(wbGeneID));
		ResultSet rs2 = select.executeQuery();
		String longest = null;
		// Starting at -1 lets a zero or NULL length still win, so a name comes back whenever the
		// gene has any row. On ties the first row read is kept.
		int len = -1;
		while(rs2.next()) {
			int l = rs2.getInt("Length");
			if(l > len) {
				len = l;
				longest = rs2.getString("TranscriptName");
			}
		}
		return longest;
	}
	
	/**
	 * Tries prefixes of the dot-separated name from longest to shortest. For example, "F21C3.5.1"
	 * queries F21C3.5.1, then F21C3.5, then F21C3. After each miss, a prefix ending in a, b or c
	 * is retried without that letter, so "F21C3.5a" also tries "F21C3.5". Any hit is also stored
	 * in the WBGene field.
	 */
	public String WBGeneFromWormbase() throws Exception {
		String[] vals = name.split("\\.");
		
		// try from longest to shortest
		for(int n = vals.length; n>0; n--) {
			StringBuilder build = new StringBuilder();
			for(int i=0; i<n; i++) {
				build.append(vals[i]);
				if(i != n-1) {
					build.append('.');
				}
			}
			String gene = build.toString();
			WBGene = tryGene(gene);
			if(WBGene != null) {
				return WBGene;
			}
			if(gene.endsWith("a") || gene.endsWith("b") || gene.endsWith("c")) {
				int l = gene.length() - 1;
				gene = gene.substring(0,l);
				WBGene = tryGene(gene);
				if(WBGene != null) {
					return WBGene;
				}
			}
		}
		return null;
	}
	
	private String tryGene(String gene) throws Exception {
		// Queries the Gene_name class through the WormBase XML interface, using the base address
		// from WBGene.wormBase().
		URL url = new URL(String.format("%s/db/misc/xml?name=%s;class=Gene_name",org.caldanix.db.beans.WBGene.wormBase(),gene));
		Document doc = builder.parse(url.openStream());
		
		String WBGene = xpath.evaluate("/ACEDB/Gene_name/Molecular_name_for/@value", doc);
		// Evaluating an XPath string gives an empty string when the attribute is absent, so an
		// empty result means no match and the next reference is tried.
		if(!WBGene.equals("")) {
			return WBGene;
		}
		WBGene = xpath.evaluate("/ACEDB/Gene_name/Sequence_name_for/@value", doc);
		if(!WBGene.equals("")) {
			return WBGene;
		}
		WBGene = xpath.evaluate("/ACEDB/Gene_name/Public_name_for/@value", doc);
		if(!WBGene.equals("")) {
			return WBGene;
		}
		return null;
	}
	
	public String getName() {
		return name;
	}
	
	public Integer getLength() {
		return length;
	}
	
	static XPath xpath;
	static DocumentBuilder builder;

	

	/**
	 * Takes the coordinate file path as the first argument.
	 */
	public static void main(String[] args) {
		try {
			updateStartStop(new File(args[0]));
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
