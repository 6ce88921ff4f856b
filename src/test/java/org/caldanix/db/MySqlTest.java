/*
 * Checks the shared MySql connection: execute returns null for a statement that yields no rows,
 * prepared inserts work, and a second query can run while an earlier result set is still being
 * read.
 */
package org.caldanix.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

public class MySqlTest {

    @Test
    public void writesWithStatementsAndReadsBackWhileReadingAnother() throws Exception {
        MySql db = MySql.getMySql();
        // A delete produces no result set, so execute hands back null.
        assertNull(db.execute("delete from Kinase where WBGene like 'WBGeneTest%'"));
        PreparedStatement st = db.getStatement("insert into Kinase (WBGene) values (?)");
        for (String g : new String[] {"WBGeneTest1", "WBGeneTest2"}) {
            st.setString(1, g);
            st.executeUpdate();
        }
        ResultSet rs = db.execute("select WBGene from Kinase where WBGene like 'WBGeneTest%' order by WBGene");
        assertTrue(rs.next());
        // This query opens while rs sits on its first row. Reading rs afterwards shows the second
        // query left it open.
        ResultSet count = db.execute("select count(*) from Kinase where WBGene like 'WBGeneTest%'");
        count.next();
        assertEquals(2, count.getInt(1));
        assertEquals("WBGeneTest1", rs.getString(1));
        assertTrue(rs.next());
        // JDBC's first() fails on a forward-only result set, so this requires rs to be scrollable.
        assertTrue(rs.first());
        assertEquals("WBGeneTest1", rs.getString("WBGene"));
    }
}
