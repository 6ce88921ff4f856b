/*
 * Loads a reference Sulston embryo and a series embryo from the database, the series embryo named
 * by the two arguments. It applies sulstonize to the series embryo, then walks every cell under
 * each root and fetches the same-named cell from the reference embryo, reading its start and end
 * times.
 */
package org.caldanix.testing;

import java.util.TreeSet;

import org.caldanix.beans.EmbryoCell;
import org.caldanix.beans.SeriesEmbryo;
import org.caldanix.beans.SulstonEmbryo;
import org.caldanix.db.MySql;

public class Sulston {
	public static void main(String[] args) {
		try {
			MySql db = MySql.getMySql();
			SulstonEmbryo sulston = new SulstonEmbryo(db);
			
			SeriesEmbryo embryo = new SeriesEmbryo(db, args[0], args[1]);
			sulston.sulstonize(embryo);
			for (EmbryoCell cell : embryo.getRoots()) {
				TreeSet<EmbryoCell> cells = cell.getAllCells();
				for (EmbryoCell ec : cells) {
					ec.getName();
					ec.getStartTime();
					ec.getEndTime();
					
					EmbryoCell ec2 = sulston.getEmbryo().getCell(ec.getName());
					ec2.getStartTime();
					ec2.getEndTime();
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
