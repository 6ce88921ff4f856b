package org.caldanix.singlecell.randomforest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.caldanix.db.MySql;

/**
 * The TFs scored by the random forest on an expression file.
 */
public class TF_TableModel {

	/**
	 * The TFs that have rows in ScoredTargetTFs for expFile, in name order.
	 */
	public static List<String> getTFs(String expFile) throws Exception {
		List<String> ret = new ArrayList<>();
		PreparedStatement state = MySql.getMySql().getStatement("Select distinct TF from ScoredTargetTFs where ExpressionFile = ? order by TF");
		state.setString(1, expFile);
		ResultSet rs = state.executeQuery();
		while (rs.next()) {
			ret.add(rs.getString("TF"));
		}
		return ret;
	}
}
