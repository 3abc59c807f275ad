/*
 * Wraps one prepared statement together with the connection taken from the handler at creation, so
 * that execute can commit right after the statement runs when auto-commit is off. Callers set
 * parameters, then execute, then close.
 */
package beldetia.jchem.db.cache;

import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared statement committed at once after it runs when the connection does not commit by itself.
 */
public class CommitablePreparedStatement {

    private final Connection con;
    private final PreparedStatement pstmt;

    private CommitablePreparedStatement(Connection con, String sql) throws SQLException {
        this.con = con;
        pstmt = con.prepareStatement(sql);
    }

    public static CommitablePreparedStatement create(ConnectionHandler ch, String sql) throws SQLException {
        return new CommitablePreparedStatement(ch.getConnection(), sql);
    }

    public void setString(int index, String value) throws SQLException {
        pstmt.setString(index, value);
    }

    public boolean execute() throws SQLException {
        boolean result = pstmt.execute();
        // Auto-commit is read at each execute, so a mode change between calls is respected. With
        // auto-commit on, no commit call is made.
        if (!con.getAutoCommit()) {
            con.commit();
        }
        return result;
    }

    /**
     * Only the statement is closed; this code leaves the connection open.
     */
    public void close() throws SQLException {
        pstmt.close();
    }
}
