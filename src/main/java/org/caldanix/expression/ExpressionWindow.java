/*
 * Holds a fitted expression window for one leaf of a series: a rising start with its slope, a
 * falling end with its slope, a base, a mean plateau, and who entered it. It persists rows of an
 * ExpressionWindows table keyed by Series and Leaf through the shared MySql helper. The SQL text
 * is built with escaped string values, and instances are rebuilt from result rows. getCorners
 * turns the fields into the four points of a trapezoid or triangle.
 */
package org.caldanix.expression;

import java.awt.geom.Point2D;
import java.sql.ResultSet;
import java.util.HashMap;

import org.caldanix.db.MySql;

public class ExpressionWindow {
	public ExpressionWindow() {
		
	}
	public ExpressionWindow(int start, float startSlope, int end, float endSlope, float base, float mean) {
		this.start = start;
		this.startSlope = startSlope;
		this.end = end;
		this.endSlope = endSlope;
		this.base = base;
		this.mean = mean;
	}
	
	// escapes a value for use inside a quoted SQL string literal
	static String escape(String s) {
		if (s == null) return null;
		return s.replace("\\", "\\\\").replace("'", "''");
	}
	
	public static void removeFromDB(String series) throws Exception {
		String sql = String.format("Delete from ExpressionWindows where Series = '%s'",escape(series));
		MySql.getMySql().execute(sql);
	}
	
	public static HashMap<String,ExpressionWindow> getFromDB(String series) throws Exception {
		MySql db = MySql.getMySql();
		HashMap<String,ExpressionWindow> ret = new HashMap<String,ExpressionWindow>();
		String sql = String.format("select * from ExpressionWindows where Series='%s'", escape(series));
		ResultSet rs = db.execute(sql);
		while (rs.next()) {
			ExpressionWindow eo = new ExpressionWindow();
			eo.initFrom(rs);
			// Keyed by leaf name; if rows repeat a leaf, the last one read wins.
			ret.put(eo.leaf,eo);
		}		
		return ret;
	}
	
	public void saveToDB() throws Exception {
		MySql db = MySql.getMySql();
		String sql = String.format("select * from ExpressionWindows where Series='%s' and Leaf='%s'",escape(series),escape(leaf));
		ResultSet rs = db.execute(sql);
		// Inserts a bare keyed row only when none exists, so the following UPDATE always has a row
		// to fill.
		if (!rs.first()) {
			sql = String.format("Insert into ExpressionWindows (Series,Leaf) values ('%s','%s')",escape(series),escape(leaf));
			db.execute(sql);
		}
		// Numbers go in unquoted and strings pass through escape; the argument order must match
		// the column order in the text, and the database sets Date.
		sql = String.format("Update ExpressionWindows set Confidence=%f,StartIndex=%d,StartTime=%f,StartSlope=%f,Date=NOW(),Base=%f,EnteredBy='%s',ExpressionType='%s',Cell='%s',EndIndex=%d,EndTime=%f,EndSlope=%f,MeanExp=%f where Series='%s' and Leaf='%s'",
				confidence,start,sulstonStart,startSlope,base,escape(method),escape(type),escape(startCell),end,sulstonEnd,endSlope,mean,escape(series),escape(leaf));

		db.execute(sql);
	}
	
	/**
	 * Reads the same columns saveToDB writes; label is neither stored nor loaded.
	 */
	public void initFrom(ResultSet rs) throws Exception {
		series = rs.getString("Series");
		startCell = rs.getString("Cell");
		method = rs.getString("EnteredBy");
		start = rs.getInt("StartIndex");
		sulstonStart = rs.getFloat("StartTime");
		startSlope = rs.getFloat("StartSlope");
		end = rs.getInt("EndIndex");
		sulstonEnd = rs.getFloat("EndTime");
		endSlope = rs.getFloat("EndSlope");
		mean = rs.getFloat("MeanExp");
		base = rs.getFloat("Base");
		type = rs.getString("ExpressionType");
		leaf = rs.getString("Leaf");
		confidence = rs.getFloat("Confidence");
	}
	
	public int getStart() {
		return this.start;
	}
	
	public float getStartSlope() {
		return this.startSlope;
	}

	public int getEnd() {
		return this.end;
	}
	
	public float getEndSlope() {
		return this.endSlope;
	}

	public float getBase() {
		return this.base;
	}
	
	public float getMean() {
		return this.mean;
	}
	
	public void setSeries(String s) {
		this.series = s;
	}
	
	public void setCell(String s) {
		this.startCell = s;
	}
	
	public void setMethod(String s) {
		this.method = s;
	}
	
	public void setLeaf(String s) {
		this.leaf = s;
	}
	
	public void setType(String s) {
		this.type = s;
	}
	
	public void setConfidence(float c) {
		confidence = c;
	}
	
	public void setSulstonStart(float t) {
		sulstonStart = t;
	}
	
	public void setSulstonEnd(float t) {
		sulstonEnd = t;
	}
	
	public Point2D.Float[] getCorners() {
		Point2D.Float[] corners = new Point2D.Float[4];
		corners[0] = new Point2D.Float(start,base);
		corners[3] = new Point2D.Float(end,base);
		// T is where the rise startSlope*(x-start) meets the fall endSlope*(end-x); e.g. start 10,
		// end 30, both slopes 2 give T 20 and peak height f 20.
		double T = (startSlope*start + endSlope*end)/(startSlope + endSlope);
		double f = startSlope*(T-start);
		// A peak at or below mean makes a triangle, with corners 1 and 2 the same point.
		if (f <= mean) {
			corners[1] = new Point2D.Float((float)T,(float)f);
			corners[2] = corners[1];
		}
		else {
			// Otherwise the plateau is cut at mean; with the numbers above and mean 10, the
			// corners are (15,10) and (25,10).
			corners[1] = new Point2D.Float(start + mean/startSlope,mean);
			corners[2] = new Point2D.Float(end - mean/endSlope,mean);
		}
		
		return corners;
	}
	
	
	float confidence;
	String series;
	String method;
	String type;
	String leaf;
	String label;
	String startCell;
	int start;
	float sulstonStart;
	float startSlope;
	float endSlope;
	float sulstonEnd;
	float base;
	float mean;
	int end;
}
