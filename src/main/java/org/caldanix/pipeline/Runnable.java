/*
 * Wraps an XML-built object that must implement java.lang.Runnable, failing at construction
 * otherwise, so Pipeline can start it through run().
 */
package org.caldanix.pipeline;

import org.jdom2.Element;

public class Runnable extends Object implements java.lang.Runnable {
    
    public Runnable(Element ele) throws Exception {
        super(ele);
        if (!(instance instanceof java.lang.Runnable)) {
            throw new RuntimeException(String.format("%s is not a Runnable class",className));
        }
    }

    @Override
    public void run() {
        ((java.lang.Runnable) instance).run();
    }   
}
