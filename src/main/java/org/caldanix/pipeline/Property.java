/*
 * Reads a Property element into a setter name, "set" plus its name attribute, and a value built
 * from its child elements. Object children become instances, while String, Integer and Double
 * children are converted from their value attribute.
 */
package org.caldanix.pipeline;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class Property {
    String name;
    public java.lang.Object value;
    
    public Property(Element ele) throws Exception {
        name = "set" + ele.getAttributeValue("name");
        if (ele.getAttributeValue("name").equalsIgnoreCase("Proposal")) {
            int barf=0;
        }
        List<Element> childrenElements = ele.getChildren();
        ArrayList<java.lang.Object> valueList = new ArrayList<>();
        for (Element childElement : childrenElements) {
            String childName = childElement.getName();
            // Children with any other element name are ignored.
            if (childName.equals("Object")) {
                Object childObject = new Object(childElement);
                valueList.add(childObject.getInstance());
            }
            if (childName.equals("String")) {
                String stringValue = childElement.getAttributeValue("value");
                valueList.add(stringValue);
            }
            if (childName.equals("Integer")) {
                String stringValue = childElement.getAttributeValue("value");
                // Text that is not an integer throws NumberFormatException, which Pipeline turns
                // into an exit.
                valueList.add(Integer.valueOf(stringValue));
            }
            if (childName.equals("Double")) {
                String stringValue = childElement.getAttributeValue("value");
                valueList.add(Double.valueOf(stringValue));
            }
        }
        // Exactly one child gives that value itself. Zero or several children give the whole list,
        // so the setter then receives an ArrayList, which is empty when there are no children.
        if (valueList.size() == 1) {
            value = valueList.get(0);
        }
        else {
            value = valueList;
        }
              
    }
    
    public String getName() {
        return name;
    }
    
    public Class getPropertyClass() {
        return value.getClass();
    }
    
    public java.lang.Object getValue() {
        return value;
    }
    
}
