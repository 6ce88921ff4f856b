package org.caldanix.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

// the lab's database connection; settings from the system properties caldanix.db.url, caldanix.db.user, caldanix.db.password
public class MySql {
    static MySql mysql;
    Connection conn;

    public MySql() throws Exception {
        String url = System.getProperty("caldanix.db.url", "jdbc:mariadb://localhost:3306/caldanix");
        String user = System.getProperty("caldanix.db.user", "caldanix");
        String password = System.getProperty("caldanix.db.password", "caldanix");
        conn = DriverManager.getConnection(url, user, password);
    }

    static synchronized public MySql getMySql() throws Exception {
        if (mysql == null) {
            mysql = new MySql();
        }
        return mysql;
    }

    // a query's rows (scrollable), or null for a statement that returns none
    public ResultSet execute(String sql) throws Exception {
        Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        if (st.execute(sql)) {
            return st.getResultSet();
        }
        return null;
    }

    public PreparedStatement getStatement(String sql) throws Exception {
        return conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    // runs an insert or update with the values as its parameters, in order
    public void update(String sql, Object... values) throws Exception {
        PreparedStatement ps = getStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        ps.executeUpdate();
    }
}
