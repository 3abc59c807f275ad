/*
 * Wraps a Statement on a ConnectionHandler's connection so that each executeUpdate is committed at
 * once when auto-commit is off; close releases only the statement, not the connection.
 */
package beldetia.jchem.db.cache;

import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A statement whose updates are committed at once when the connection does not commit by itself.
 */
public class CommitableStatement {

    private final Connection con;
    private final Statement stmt;

    private CommitableStatement(Connection con) throws SQLException {
        this.con = con;
        stmt = con.createStatement();
    }

    public static CommitableStatement create(ConnectionHandler ch) throws SQLException {
        return new CommitableStatement(ch.getConnection());
    }

    public int executeUpdate(String sql) throws SQLException {
        int count = stmt.executeUpdate(sql);
        // Checked on every call, so auto-commit changes between updates are honoured; with
        // auto-commit on, JDBC has already committed.
        if (!con.getAutoCommit()) {
            con.commit();
        }
        return count;
    }

    public void close() throws SQLException {
        stmt.close();
    }
}
