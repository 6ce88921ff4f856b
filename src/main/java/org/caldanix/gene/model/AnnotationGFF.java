/*
 * Writes an Annotation back as a GFF3 line: the eight fixed columns with a dot for score, then the
 * attributes as key=value joined by semicolons, with list values joined by commas.
 */
package org.caldanix.gene.model;

import java.io.PrintStream;
import java.util.List;

public class AnnotationGFF extends Annotation {
    
    public AnnotationGFF() {
        super();
    }
    
    public AnnotationGFF(String [] toks) {
        super(toks);
    }
    
    public void print(PrintStream stream) {
        stream.printf("%s\t%s\t%s\t%d\t%d\t.\t%s\t%s\t",chromo,source,type,start,end,strand,phase);
        boolean first = true;
        // Attribute order follows HashMap iteration, so it can differ from the input line.
        for (String key : attributes.keySet()) {
            if (first) {
                printAttribute(key,stream);
                first = false;
            }
            else {
                stream.print(";");
                printAttribute(key,stream);
            }
        }
        stream.println();
    }
    
    private void printAttribute(String key, PrintStream stream) {
        stream.printf("%s=", key);
        Object attr = attributes.get(key);
        if (attr instanceof String) {
            stream.printf("%s", attr);
        }
        else {
            // A non-String value is taken to be a non-empty List, since get(0) is read first.
            List<String> list = (List<String>) attributes.get(key);
            stream.printf("%s", list.get(0));
            for (int i = 1; i < list.size(); ++i) {
                stream.printf(",%s", list.get(i));
            }
        }
    }
}
