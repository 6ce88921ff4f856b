/*
 * Parses an XML file and, when run, builds and runs each top-level element in document order as a
 * Runnable. All elements share one static id-to-object map, so later elements can refer to objects
 * made by earlier ones.
 */
package org.caldanix.pipeline;

import java.awt.EventQueue;
import java.io.File;
import java.util.List;
import java.util.TreeMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class Pipeline implements java.lang.Runnable {
    
    public static TreeMap<String,java.lang.Object> objectMap;
    Element root;
    
    public Pipeline(String xmlFile) throws Exception {
      SAXBuilder saxBuilder = new SAXBuilder();
      // do not resolve external entities
      saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = saxBuilder.build(new File(xmlFile));
      root = doc.getRootElement();
      // The map is replaced on every construction, so ids from a previous pipeline are gone.
      objectMap = new TreeMap<>();
    }
    
    @Override
    public void run() {
      List<Element> elements = root.getChildren();
      for (Element ele : elements) {
          try {
            Runnable runnable = new Runnable(ele);
            runnable.run();
          }
          catch (Exception exc) {
              exc.printStackTrace();
              System.exit(1);
          }
      }
    }
    public static void main(String[] args) throws Exception {
        // The XML path is args[0], and the pipeline runs on the Swing event thread.
        EventQueue.invokeLater(new Pipeline(args[0]));

    }
}
