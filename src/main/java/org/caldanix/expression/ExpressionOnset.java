package org.caldanix.expression;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.caldanix.db.MySql;

/**
 * The onset of expression in a series' lineage: one row of the Onsets table, keyed by Series and Cell.
 * onset is the index in the lineage's expression series, sulston the Sulston time of it.
 */
public class ExpressionOnset {

	public ExpressionOnset() {
	}

	// the series' onsets by cell
	public static HashMap<String,ExpressionOnset> getOnsetsFromDB(MySql db, String series) throws Exception {
		HashMap<String,ExpressionOnset> ret = new HashMap<String,ExpressionOnset>();
		PreparedStatement ps = db.getStatement("select * from Onsets where Series=?");
		ps.setString(1, series);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			ExpressionOnset eo = new ExpressionOnset();
			eo.series = rs.getString("Series");
			eo.cell = rs.getString("Cell");
			eo.leaf = rs.getString("Leaf");
			eo.onset = rs.getInt("Onset");
			eo.sulston = rs.getFloat("Sulston");
			eo.base = rs.getDouble("Base");
			eo.slope = rs.getDouble("Slope");
			eo.confidence = rs.getDouble("Confidence");
			eo.method = rs.getString("EnteredBy");
			eo.type = rs.getString("ExpressionType");
			ret.put(eo.cell, eo);
		}
		return ret;
	}

	// writes this onset in place of the row for its series and cell
	public void saveToDB(MySql db) throws Exception {
		PreparedStatement ps = db.getStatement("replace into Onsets (Series,Cell,Leaf,Onset,Sulston,Base,Slope,Confidence,EnteredBy,ExpressionType,Date) values (?,?,?,?,?,?,?,?,?,?,NOW())");
		ps.setString(1, series);
		ps.setString(2, cell);
		ps.setString(3, leaf);
		ps.setInt(4, onset);
		ps.setFloat(5, sulston);
		ps.setDouble(6, base);
		ps.setDouble(7, slope);
		ps.setDouble(8, confidence);
		ps.setString(9, method);
		ps.setString(10, type);
		ps.executeUpdate();
	}

	public int getOnset() {
		return onset;
	}

	public void setOnset(int onset) {
		this.onset = onset;
	}

	public String getCell() {
		return cell;
	}

	public void setCell(String cell) {
		this.cell = cell;
	}

	public void setLeaf(String leaf) {
		this.leaf = leaf;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getBase() {
		return base;
	}

	public void setBase(double base) {
		this.base = base;
	}

	public double getSlope() {
		return slope;
	}

	public void setSlope(double slope) {
		this.slope = slope;
	}

	public void setConfidence(double confidence) {
		this.confidence = confidence;
	}

	public float getSulston() {
		return sulston;
	}

	public void setSulston(float sulston) {
		this.sulston = sulston;
	}

	// onsets drawn together are told apart by who or what placed them
	public String getLabel() {
		return method;
	}

	String series;
	String cell;
	String leaf;
	int onset;
	float sulston;
	double base;
	double slope;
	double confidence;
	String method;
	String type;
}
