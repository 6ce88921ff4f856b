/*
 * Looks up the importance score of one TF on one target gene for a given expression file in the
 * ScoredTargetTFs table.
 */
package org.caldanix.singlecell.randomforest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.caldanix.db.MySql;

/**
 * Get the importance score for tf on target for expression file
 *
 */
public class ImportanceScore {
	public static Double getImportance(String target, String tf, String expFile) throws Exception {
		PreparedStatement state = MySql.getMySql()
				.getStatement("Select Importance from ScoredTargetTFs where ExpressionFile = ? and TF = ? and TargetGene = ?");
		state.setString(1, expFile);
		state.setString(2, tf);
		state.setString(3, target);
		ResultSet rs = state.executeQuery();
		// Only the first matching row is read; null, not zero, means no score is stored for this
		// triple.
		if (rs.next()) {
			return rs.getDouble("Importance");
		} else {
			return null;
		}
	}
}
