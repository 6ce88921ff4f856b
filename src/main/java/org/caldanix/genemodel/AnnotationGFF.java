package org.caldanix.genemodel;

/**
 * A GFF3 line; attributes are key=value pairs separated by ';'.
 */
public class AnnotationGFF extends Annotation {

    public AnnotationGFF(String[] tokens) {
        super(tokens);
    }

    @Override
    void addAttributes(String attrStr) {
        for(String attr : attrStr.split(";")) {
            int eq = attr.indexOf('=');
            if(eq > 0) {
                attributes.put(attr.substring(0, eq).trim(), attr.substring(eq + 1));
            }
        }
    }

    /**
     * The value of the model's id attribute, or of "ID" when the model names none.
     */
    @Override
    public String getID() {
        return attributes.get(id != null ? id : "ID");
    }
}
