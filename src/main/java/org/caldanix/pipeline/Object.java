/*
 * Builds one object from an XML element. With a class attribute, it creates an instance through
 * the no-argument constructor, registers it under its id in Pipeline's shared map, calls a setter
 * for each Property child and then an optional init(). Without a class attribute, it reuses the
 * object already registered under that id, so Pipeline's constructor must have created the map
 * first.
 */
package org.caldanix.pipeline;

import java.lang.reflect.Method;
import java.util.List;

import org.jdom2.Element;

public class Object {
    String id;
    String className;
    Class classObj;
    java.lang.Object instance;
    
    public Object(Element ele) throws Exception {
        id = ele.getAttributeValue("id"); 
        className = ele.getAttributeValue("class");
        
        if (className != null) {
            classObj = Class.forName(className);
            instance = classObj.newInstance();
            if (id != null) {
                // Duplicate ids replace the earlier entry, so later references get the newest
                // object.
                Pipeline.objectMap.put(id, instance);
            }
            // properties
            Method[] methods = instance.getClass().getMethods();
            List<Element> propertyElements = ele.getChildren("Property");
            for (Element propertyElement : propertyElements) {
                Property property = new Property(propertyElement);
                System.out.printf("Property: %s\n",property.getName());
                
                java.lang.Object propertyValue = property.getValue();
                // A property value that is itself a java.lang.Runnable is run before it is handed
                // to the setter.
                if (propertyValue instanceof java.lang.Runnable) {
                    ((java.lang.Runnable) propertyValue).run();
                }
                // Only the first public method whose name equals the property name is invoked,
                // with one argument. A type mismatch ends the program, and no match silently skips
                // the property.
                for (Method method : methods) {
                    System.out.printf("Method: %s\n", method.getName());
                    if (method.getName().equals(property.getName())) {
                        try {
                            method.invoke(instance, propertyValue);
                            break;
                        }
                        catch (Exception exc) {
                            exc.printStackTrace();
                            System.exit(1);
                        }
                    }
                }
            }
            // call init() if its there 
            try {
                // getMethod throws when there is no public no-argument init(), and the catch below
                // makes it optional. Exceptions thrown from inside init() are passed on.
                Method initMethod = instance.getClass().getMethod("init");
                if (initMethod != null) {
                    initMethod.invoke(instance);
                }                
            }
            catch (NoSuchMethodException exc) {
                // init wasn't there
            }
        }
        else {
            // An id that was never registered leaves instance null, and a missing id makes
            // TreeMap.get throw NullPointerException.
            instance = Pipeline.objectMap.get(id);
        }
        
    }
    
    public java.lang.Object getInstance() {
        return instance;
    }
}
