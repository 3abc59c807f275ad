package beldetia.jchem.base.storage.impl.sql;

import beldetia.jchem.base.persist.impl.InputData;
import beldetia.jchem.base.storage.ComplexStructureRecordRetriever;
import beldetia.jchem.base.storage.PersistenceException;
import beldetia.util.ConnectionHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads structures from a structure table by record id: the id is in column {@link #ID_COLUMN}, the structure
 * source (text or bytes) in {@link #STRUCTURE_COLUMN}.
 */
public class SqlStructureRecordRetriever implements ComplexStructureRecordRetriever {

    public static final String ID_COLUMN = "id";
    public static final String STRUCTURE_COLUMN = "structure";

    private final String tableName;
    private ConnectionHandler ch;

    /**
     * @param tableName the structure table
     * @param indexedTableName the table its search index belongs to; the records are read from tableName
     */
    public SqlStructureRecordRetriever(ConnectionHandler ch, String tableName, String indexedTableName) {
        this.ch = ch;
        this.tableName = tableName;
    }

    public void setConnectionHandler(ConnectionHandler ch) {
        this.ch = ch;
    }

    public Map<Integer, InputData> retrieve(int[] ids) throws PersistenceException {
        // An empty id array returns at once. Otherwise ",?".repeat(-1) would throw, and "IN ()" is
        // not valid SQL.
        if (ids != null && ids.length == 0) {
            return Collections.emptyMap();
        }
        StringBuilder sql = new StringBuilder().append("SELECT ").append(ID_COLUMN).append(", ")
                .append(STRUCTURE_COLUMN).append(" FROM ").append(tableName);
        if (ids != null) {
            // One placeholder per id, e.g. three ids give "IN (?,?,?)".
            sql.append(" WHERE ").append(ID_COLUMN).append(" IN (?").append(",?".repeat(ids.length - 1)).append(")");
        }
        // Keeps the rows in the order the result set returns them.
        Map<Integer, InputData> structures = new LinkedHashMap<>();
        try (PreparedStatement pstmt = ch.getConnection().prepareStatement(sql.toString())) {
            // Parameter indexes are 1-based. With null ids there is nothing to bind, and the whole
            // table is read.
            for (int i = 0; ids != null && i < ids.length; i++) {
                pstmt.setInt(i + 1, ids[i]);
            }
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    // Column 1 is the id and column 2 the structure, in the order of the SELECT
                    // list.
                    structures.put(rs.getInt(1), new InputData(rs.getBytes(2)));
                }
            }
        } catch (SQLException e) {
            // SQL failures reach callers only as PersistenceException, with the cause kept.
            throw new PersistenceException(e);
        }
        return structures;
    }
}
