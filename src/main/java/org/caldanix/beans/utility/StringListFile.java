/*
 * Reads a text file into a list of its lines, kept in file order; setFile must run before init,
 * and getList returns null until init has run.
 */
package org.caldanix.beans.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * load a file of strings as a list
 */
public class StringListFile {

    List stringList;
    File stringFile;

    /**
     * Each call replaces the list; lines are stored without their line terminators, and empty
     * lines are kept.
     */
    public void init() throws Exception {
        stringList = new ArrayList();
        BufferedReader reader = new BufferedReader(new FileReader(stringFile));
        String line = reader.readLine();
        while (line != null) {
            stringList.add(line);
            line = reader.readLine();
        }
        reader.close();
    }
    
    /**
     * Accepts a path String or a File; any other type fails the cast.
     */
    public void setFile(Object obj) {
        if (obj instanceof String)
            stringFile = new File((String)obj);
        else
            stringFile = (File)obj;
    }
    
    public List getList() {
        return stringList;
    }
}
