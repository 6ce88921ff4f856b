/*
 * Gives a chromosome's sorted feature names and a numeric array looked up by feature name.
 */
package org.caldanix.db.beans;

import java.util.List;

public interface ChromosomeFeatures
{
    public List<String> getSortedFeatures(String chromosome) throws Exception;
    public double[] getFeatureData(String name);
}
