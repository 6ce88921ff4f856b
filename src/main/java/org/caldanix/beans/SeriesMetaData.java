/*
 * Loads a series' row of the Imaged table by setting the id field and then calling the parent's
 * fromSQL, whose boolean result is passed back.
 */
package org.caldanix.beans;

import org.caldanix.db.MySql;
import org.caldanix.db.beans.Imaged;

/**
 * A series' row of the Imaged table
 */
public class SeriesMetaData extends Imaged {

    public SeriesMetaData() throws Exception {
        super();
    }

    public SeriesMetaData(MySql db, String id) throws Exception {
        this();
        fromSQL(db, id);
    }

    public boolean fromSQL(MySql db, String id) throws Exception {
        this.id = id;
        return fromSQL();
    }

    /**
     * Another name for getID.
     */
    public String getId() {
        return getID();
    }
}
