/*
 * Annotation subtype that fills its attributes map from a GTF-style string of semicolon-separated
 * pairs written as key "value".
 */
package org.caldanix.genemodel;

public class AnnotationGTF extends Annotation {
    public AnnotationGTF(String[] tokens) {
        super(tokens);        
    }
    
    void addAttributes(String attrStr) {
        String[] attrs = attrStr.split(";");
        for(String attr : attrs) {
            attr = attr.trim();
            String[] attrTokens = attr.split(" ");
            // Only the value loses its quotes; a piece without a space has no second token and
            // throws ArrayIndexOutOfBoundsException.
            attrTokens[1] = attrTokens[1].replaceAll("\"", "");
            attributes.put(attrTokens[0], attrTokens[1]);
        }
    }

    @Override
    public String getID() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    
    
}
