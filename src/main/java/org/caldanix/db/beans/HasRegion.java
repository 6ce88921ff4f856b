/*
 * Gives a chromosome region together with a display label.
 */
package org.caldanix.db.beans;

public interface HasRegion
{
    public ChromosomeRegion getRegion();
    public String getLabel();   
}
