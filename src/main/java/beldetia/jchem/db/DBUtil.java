/*
 * Drops a table by name; the statement is closed even when the drop fails.
 */
package beldetia.jchem.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Database helpers.
 */
public class DBUtil {

    public static void dropTable(Connection con, String tableName) throws SQLException {
        try (Statement stmt = con.createStatement()) {
            stmt.executeUpdate("DROP TABLE " + tableName);
        }
    }
}
