/*
 * Chooses the name under which a split data row is stored.
 */
package org.caldanix.RNASeq;

public interface Feature {
    public String getName(String[] lineTokens);
}
