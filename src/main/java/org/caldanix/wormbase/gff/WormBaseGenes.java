/*
 * Walks a tab-separated file and, for each row whose third column names a Gene row with an empty
 * Sequence, fills Sequence (and CGC when available) from later columns. Rows under four columns,
 * unknown genes and already-filled sequences are skipped.
 */
package org.caldanix.wormbase.gff;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.ResultSet;

import org.caldanix.db.MySql;

public class WormBaseGenes {

	public static void main(String[] args) throws Exception {
		BufferedReader rdr = new BufferedReader(new FileReader(args[0]));
		
		String line = rdr.readLine();
		while (line != null) {
			String[] toks = line.split("\t");			
			if (toks.length >= 4) {
				String sql = String.format("Select * from Gene where WBGene='%s'", escape(toks[2]));
				ResultSet rs =  MySql.getMySql().execute(sql);
				if (rs.next()) {
					String seq = rs.getString("Sequence");
					if (seq.equals("")) {
						// Five columns: the fourth is the CGC and the fifth is the sequence.
						if (toks.length == 5) {							
							sql = String.format("update Gene set Sequence='%s',CGC='%s' where WBGene='%s'", escape(toks[4]), escape(toks[3]), escape(toks[2])); 
							MySql.getMySql().execute(sql);
						} else if (Character.isUpperCase(toks[3].charAt(0))) {
							sql = String.format("update Gene set Sequence='%s' where WBGene='%s'", escape(toks[3]), escape(toks[2])); 
							MySql.getMySql().execute(sql);
						}
					}
				}
			}
			line = rdr.readLine();
		}

	}

	// escapes a value for use inside a single-quoted SQL string literal
	static String escape(String value) {
		// For example, O'Brien becomes O''Brien and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

}
