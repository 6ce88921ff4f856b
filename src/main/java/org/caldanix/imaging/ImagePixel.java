/*
 * Carries one cell's sampled pixel values at a time and plane, as comma-separated text, and
 * inserts them as a single ImagePixel row via a prepared statement.
 */
package org.caldanix.imaging;

import java.sql.PreparedStatement;

import org.caldanix.db.MySql;

public class ImagePixel {

	String series;
	String cell;
	int time;
	int plane;
	String inside,background;
	
	public ImagePixel(String series, String cell, int time, int plane, String inside, String background) {
		this.background = background;
		this.cell=cell;
		this.inside = inside;
		this.plane = plane;
		this.series = series;
		this.time = time;
	}
	
	public void saveToDB() throws Exception {
		PreparedStatement ppst = MySql.getMySql().getStatement("Insert into ImagePixel(Series,Cell,TimeIndex,Plane,Inside,Background) values (?,?,?,?,?,?)");
		ppst.setString(1, series);
		ppst.setString(2, cell);
		ppst.setInt(3, time);
		ppst.setInt(4, plane);
		ppst.setString(5,inside);
		ppst.setString(6,background);
		// Prints the background text length before inserting; a null background throws here.
		System.out.printf("%d\n", background.length());
		ppst.execute();
	}
}
