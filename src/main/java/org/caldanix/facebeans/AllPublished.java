/*
 * Loads every ID returned by Imaged.allPublished, fills an Imaged for each from SQL, and keeps
 * only those with a non-null gene in a map keyed by ID, which getDataMap returns.
 */
package org.caldanix.facebeans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.caldanix.db.beans.Imaged;

/**
 * Imaged information for all embryos that have been published
 *
 */
public class AllPublished implements Serializable {
    public AllPublished() throws Exception {
        ArrayList<String> publishedIDs = Imaged.allPublished();
        for (String id : publishedIDs) {
            Imaged imaged = new Imaged(id);
            imaged.fromSQL();
            if (imaged.getGene() != null) {
                metaDataMap.put(imaged.getID(), imaged);
            }
        }
    }
    
    public HashMap<String,Imaged> getDataMap() {
        return metaDataMap;
    }
    
    HashMap<String,Imaged> metaDataMap = new HashMap();
}
