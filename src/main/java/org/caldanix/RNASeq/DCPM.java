/*
 * Queries the DCPM table for one gene and feature type within the experiment fixed at
 * construction, ordered by Time, through the shared MySql statement source.
 */
package org.caldanix.RNASeq;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.caldanix.db.MySql;

public class DCPM {

    String experiment;

    public DCPM(String experiment) {
        this.experiment = experiment;
    }

    public void load(String gene, String featureType) throws Exception {
        PreparedStatement state = MySql.getMySql().getStatement("select * from DCPM where Experiment = ? and FeatureType = ? and Gene = ? order by Time");
        state.setString(1, experiment);
        state.setString(2, featureType);
        state.setString(3, gene);
        ResultSet rs = state.executeQuery();
        while (rs.next()) {

        }
    }
}
