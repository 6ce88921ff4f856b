/*
 * Names each row by its first token, as without a featureClass.
 */
package org.caldanix.RNASeq;

public class IntronFeature implements Feature {

    @Override
    public String getName(String[] tokens) {
       return tokens[0];
    }
    
}
