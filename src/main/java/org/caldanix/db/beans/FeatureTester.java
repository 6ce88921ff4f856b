/*
 * A labelled check that decides whether a named feature passes, given the chromosome's features.
 */
package org.caldanix.db.beans;

public interface FeatureTester
{
    public boolean test(String feature, ChromosomeFeatures cf);
    public String getLabel();
}
