/*
 * Reads one name per line from the file given as the first argument, looks each up by alias
 * through WBGene, and prints "name,CGC" lines.
 */
package org.caldanix.wormbase;

import java.io.BufferedReader;
import java.io.FileReader;

import org.caldanix.db.MySql;
import org.caldanix.db.beans.WBGene;

public class CGC {

	
	public static void main(String[] args) {
		try {
			MySql db = MySql.getMySql();
			
			BufferedReader rdr = new BufferedReader(new FileReader(args[0]));
			String line = rdr.readLine();
			while (line != null) {
				WBGene gene = new WBGene();
				gene.fetchFromWormBaseByAlias(db, line);
				// With an empty CGC, the input name is repeated, so every row still has two
				// columns.
				if (gene.getCGC().equals("")) {
					System.out.printf("%s,%s\n", line,line);
				} else {
					System.out.printf("%s,%s\n", line, gene.getCGC());				
				}
				line = rdr.readLine();
			}					
			
		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

}
