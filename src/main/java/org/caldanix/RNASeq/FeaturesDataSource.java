/*
 * Supplies a sorted feature list, either from a file with one name per line or from the distinct
 * DCPM features of one FeatureType.
 */
package org.caldanix.RNASeq;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Set;
import java.util.TreeSet;

import org.jdom2.Element;
import org.caldanix.db.MySql;

public class FeaturesDataSource {
    
    /**
     * From the type attribute; it is used only for the database query.
     */
    String type;
    TreeSet<String> features;
    
    public FeaturesDataSource(Element root) throws Exception {
        this.type = root.getAttributeValue("type");
        String fileName = root.getAttributeValue("file");
        if (fileName != null) {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            features = new TreeSet<>();
            String line = reader.readLine();
            while (line != null) {
                features.add(line);
                line = reader.readLine();
            }
            reader.close();
        }        
        else if (type != null) {
            PreparedStatement state = MySql.getMySql().getStatement("Select distinct Feature from DCPM where FeatureType = ?");
            state.setString(1, type);
            ResultSet rs = state.executeQuery();
            this.features = new TreeSet<>();
            while (rs.next()) {
                features.add(rs.getString("Feature"));
            }
        }
    }
    
    public Set<String> getFeatures() {
        return this.features;
    }
    
}
