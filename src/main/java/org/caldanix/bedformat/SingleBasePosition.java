/*
 * Reduces a record to one chromosome and one coordinate so that it can be indexed as a point.
 */
package org.caldanix.bedformat;

public interface SingleBasePosition {

    String getChromosome();
    
    int getSingleBasePosition();
}
