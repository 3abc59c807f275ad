/*
 * Tracks changes to a structure table for one cache through a helper log table whose rows carry
 * update_info text and a cache_id. The calls need this order: markChanges retags this cache's
 * pending rows with a fresh random marker, getChanges reads and parses only rows with that marker
 * into update, insert and delete ID lists or reload flags, and deleteMarkedChanges removes them.
 * Rows logged after the marking keep the cache ID and wait for the next round. The static methods
 * create, recreate, drop, check and alter the log table and purge rows of caches that are no
 * longer valid or have expired.
 */
package beldetia.jchem.base.storage.cache.impl;

import beldetia.common.util.IntVector;
import beldetia.jchem.base.storage.ComplexStructureRecordRetriever;
import beldetia.jchem.base.storage.PersistenceException;
import beldetia.jchem.base.storage.StructureRecordRetriever;
import beldetia.jchem.base.storage.cache.CacheChanges;
import beldetia.jchem.base.storage.cache.CacheUpdater;
import beldetia.jchem.base.storage.impl.sql.SqlStructureRecordRetriever;
import beldetia.jchem.db.CacheRegistrationUtil;
import beldetia.jchem.db.DBUtil;
import beldetia.jchem.db.DatabaseOptions;
import beldetia.jchem.db.TableInfo;
import beldetia.jchem.db.cache.CommitablePreparedStatement;
import beldetia.jchem.db.cache.CommitableStatement;
import beldetia.jchem.db.sql.TableUtil;
import beldetia.jchem.db.sql.TypeConverter;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheUpdaterLogTable implements CacheUpdater {

    private static Logger logger =
            Logger.getLogger(CacheUpdaterLogTable.class.getName());
    /**
     * The log table counts as structurally valid only if it has all three of these columns; see
     * isCacheStructureInvalid.
     */
    private static String[] neededColumns =
            new String[]{"update_id", "update_info", "cache_id"};

    private final String logTableName;
    private final String cacheID;
    private final ComplexStructureRecordRetriever structureRecordRetriever;
    private final boolean storeAllDataInCache;
    /**
     * Set only by markChanges and read by getChanges and deleteMarkedChanges, so both act on the
     * rows of the latest marking; it is null until the first markChanges call.
     */
    private volatile String cacheMarker;
    /**
     * Starts false and changes only through setCachePreferred.
     */
    private boolean cachePreferred;

    public CacheUpdaterLogTable(ConnectionHandler ch, String cacheID,
            String tableName, String indexedTableName,
            boolean storeAllDataInCache)
            throws PersistenceException {

        this.cacheID = cacheID;
        logTableName = getHelperTableName(tableName);
        // Built once from the table names; getStructureRecordRetriever later binds the caller's
        // connection handler to this same instance.
        structureRecordRetriever = new SqlStructureRecordRetriever(ch,
                tableName, indexedTableName);
        this.storeAllDataInCache = storeAllDataInCache;
        cachePreferred = false;
    }

    /**
     * Returns true when no log row carries this cache's ID, that is nothing is pending, and false
     * as soon as one such row exists.
     */
    public boolean isValid(ConnectionHandler ch) throws PersistenceException {
        try {
            Connection con = ch.getConnection();
            boolean ret = false;

            Statement stmt = con.createStatement();
            try {
                String sql = new StringBuilder().append("SELECT 1 FROM ").
                        append(logTableName).append(" WHERE ").
                        append("cache_id").append("='").append(cacheID).append("'").toString();
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("\nSQL for checking new log records for this cache: \n" +
                            sql);
                }
                // Only whether a row exists matters, so at most one row is fetched.
                stmt.setMaxRows(1);
                ResultSet rs = stmt.executeQuery(sql);
                try {
                    ret = !rs.next();
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Returning " + ret);
            }
            return ret;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }

    }

    public CacheChanges getChanges(ConnectionHandler ch)
            throws PersistenceException {
        IntVector updates = new IntVector();
        IntVector inserts = new IntVector();
        IntVector deletes = new IntVector();
        boolean loadByComparingIDList = false;
        boolean loadAll = false;

        try {
            // Selects on cacheMarker rather than cacheID, so only rows retagged by the latest
            // markChanges are read.
            String sql = new StringBuilder().append("SELECT update_info FROM ").
                    append(logTableName).append(" WHERE ").
                    append("cache_id").append("='").append(cacheMarker).append("'").toString();
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("\nSQL for selecting marked log records:\n  " + sql);
            }
            PreparedStatement pstmt = ch.getConnection().prepareStatement(sql);
            try {
                ResultSet rs = pstmt.executeQuery();
                try {
                    // Each value is parsed by prefix: "Update:42" adds 42 to updates, "Insert:5;7"
                    // adds 5 and 7 to inserts, "Deleted:9" adds 9 to deletes; the bare words
                    // "Inserts" or "Deletes" request an ID-list comparison, and any other text is
                    // ignored.
                    while (rs.next()) {
                        String change = rs.getString(1);
                        // A null value or the bare word "Updates" requests a full load and stops
                        // the loop at once; IDs collected from earlier rows are still returned
                        // alongside the flag.
                        if (change == null || change.equals("Updates")) {
                            loadAll = true;
                            break;
                        } else if (change.startsWith("Update:")) {
                            // substring(7) skips the seven characters of "Update:"; a non-numeric
                            // remainder makes parseInt throw NumberFormatException, which is not
                            // caught here.
                            String num = change.substring(7);
                            updates.add(Integer.parseInt(num));
                        } else if (change.startsWith("Insert:")) {
                            String ids = change.substring(7);
                            String[] nums = ids.split(";");
                            for (int i = 0; i < nums.length; i++) {
                                inserts.add(Integer.parseInt(nums[i]));
                            }
                        } else if (change.startsWith("Deleted:")) {
                            // substring(8) skips the eight characters of "Deleted:".
                            String num = change.substring(8);
                            deletes.add(Integer.parseInt(num));
                        } else if ("Inserts".equals(change) || "Deletes".equals(change)) {
                            loadByComparingIDList = true;
                        }
                    }
                } finally {
                    rs.close();
                }
            } finally {
                pstmt.close();
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
        return new CacheChanges(updates, inserts, deletes,
                loadByComparingIDList, loadAll);
    }

    /**
     * Synchronized, so concurrent markings run one at a time; each call first replaces the marker
     * with a new random ID and then retags every row still holding this cache's ID with it.
     */
    public synchronized void markChanges(ConnectionHandler ch)
            throws PersistenceException {
        // Rows tagged with an earlier marker and not yet deleted are no longer matched by
        // getChanges or deleteMarkedChanges once this runs.
        cacheMarker = CacheRegistrationUtil.generateRandomID();
        try {
            CommitableStatement stmt = CommitableStatement.create(ch);
            String sql = new StringBuilder().append("UPDATE ").append(logTableName).
                    append(" SET ").append("cache_id").append("='").
                    append(cacheMarker).append("'").
                    append(" WHERE ").append("cache_id").append("='").
                    append(cacheID).append("'").toString();
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER,
                        "\nSQL for marking log records:\n  " + sql);
            }
            try {
                stmt.executeUpdate(sql);
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Removes exactly the rows holding the current marker, the ones getChanges read; rows logged
     * since markChanges still carry the cache ID and are kept.
     */
    public void deleteMarkedChanges(ConnectionHandler ch)
            throws PersistenceException {
        String sql = new StringBuilder().append("DELETE FROM ").append(logTableName).append(
                " WHERE ").
                append("cache_id").append("='").append(cacheMarker).append("'").toString();
        try {
            CommitableStatement stmt = CommitableStatement.create(ch);
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "\nSQL for deleting marked log records:\n  " +
                        sql);
            }
            try {
                stmt.executeUpdate(sql);
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    public StructureRecordRetriever getStructureRecordRetriever(
            ConnectionHandler ch) {
        // The one shared retriever is rebound on every call, so it uses whichever handler was
        // passed most recently.
        structureRecordRetriever.setConnectionHandler(ch);
        return structureRecordRetriever;
    }

    /**
     * A full reload is needed when more than a tenth of the items are invalid: with 100 items, 10
     * invalid gives 100 > 100, false, while 11 gives 110 > 100, true.
     */
    public boolean isFullReloadNeeded(int invalidItemCount, int itemCount) {
        return 10 * invalidItemCount > itemCount;
    }

    public static void createTableScript(Connection conn,
            DatabaseOptions dbOptions, String tableName, int mySqlTableType)
            throws PersistenceException {
        try {
            TableInfo.createLogTable(conn, dbOptions, tableName, mySqlTableType);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Drops the log table if present, on Oracle also checks for and drops the log sequence name
     * through the same table calls, then creates the log table again through createTableScript.
     */
    public static void reCreateTableScript(ConnectionHandler ch,
            DatabaseOptions dbOptions, String tableName, int mySqlTableType)
            throws PersistenceException {
        try {
            String helperTableName = getHelperTableName(tableName);
            if (TableUtil.isTableExists(ch.getConnection(), helperTableName)) {
                DBUtil.dropTable(ch.getConnection(), helperTableName);
            }
            int dbmsType = DatabaseOptions.getDBMSType(ch);
            if (dbmsType == DatabaseOptions.ORACLE) {
                String logSequenceTableName =
                        TableInfo.getLogSequenceName(tableName);
                if (TableUtil.isTableExists(ch.getConnection(),
                        logSequenceTableName)) {
                    DBUtil.dropTable(ch.getConnection(), logSequenceTableName);
                }
            }
            createTableScript(ch.getConnection(), dbOptions, tableName, mySqlTableType);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Runs the cleanup step even when dropping the table fails; the first SQLException is kept and
     * thrown wrapped only after both steps. InterBase gets its update_id trigger cleaned up and
     * Oracle its log sequence dropped.
     */
    public static void dropTableScript(ConnectionHandler conh, Connection con,
            String tableName) throws PersistenceException {
        String logTableName = getHelperTableName(tableName);
        PersistenceException e = null;
        try {
            DBUtil.dropTable(con, logTableName);
        } catch (SQLException sqlE) {
            e = new PersistenceException(sqlE);
        }
        try {
            int dbmsType = DatabaseOptions.getDBMSType(con);
            if (dbmsType == DatabaseOptions.INTERBASE) {
                TableInfo.cleanupTrigger(conh, logTableName, "update_id");
            }
            if (dbmsType == DatabaseOptions.ORACLE) {
                String sql = "DROP SEQUENCE " + getHelperSeqName(tableName);
                Statement stmt = con.createStatement();
                try {
                    stmt.execute(sql);
                } finally {
                    stmt.close();
                }
            }
        } catch (SQLException sqlE) {
            // A later failure is dropped when an earlier one was already recorded.
            if (e == null) {
                e = new PersistenceException(sqlE);
            }
        }
        if (e != null) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Invalid when no column list is returned or any of neededColumns is missing; extra columns do
     * not matter.
     */
    public static boolean isCacheStructureInvalid(ConnectionHandler conh,
            String tableName) throws PersistenceException {
        try {
            List<String> columns = TableInfo.getLogTableColumns(conh, tableName);
            return columns == null || !columns.containsAll(Arrays.asList(neededColumns));
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * The WHERE 1 = 2 query returns no rows and is run only to read column metadata; the table is
     * reported invalid when update_info's display size differs from 120. An SQLException is logged
     * through throwing and the method then returns false.
     */
    public static boolean isHelperTableColumnSizeInvalid(ConnectionHandler conh,
            String tableName) throws PersistenceException {
        try {
            String ulTable = getHelperTableName(tableName);
            String sql = "SELECT update_info FROM " + ulTable + " WHERE 1 = 2";
            Statement stmt = conh.getConnection().createStatement();
            try {
                ResultSet rs = stmt.executeQuery(sql);
                try {
                    ResultSetMetaData rsmd = rs.getMetaData();
                    return rsmd.getColumnDisplaySize(1) != 120;
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            logger.throwing(CacheUpdaterLogTable.class.getName(), "isHelperTableColumnSizeInvalid", e);
        }
        return false;
    }

    public static String getHelperTableName(String tableName) {
        return TableInfo.getLogTableName(tableName);
    }

    public static String getHelperSeqName(String tableName) {
        return TableInfo.getLogSequenceName(tableName);
    }

    /**
     * The ALTER syntax depends on the database: PostgreSQL uses ALTER COLUMN ... TYPE, Access and
     * SQL Server ALTER COLUMN, Derby ALTER ... SET DATA TYPE, and all others MODIFY.
     */
    public static void modifyHelperTable(ConnectionHandler conh, String tableName)
            throws PersistenceException {
        try {
            String sql;
            int dbms = DatabaseOptions.getDBMSType(conh);
            if (dbms == DatabaseOptions.POSTGRESQL) {
                sql = new StringBuilder().append("ALTER TABLE ").append(getHelperTableName(tableName)).
                        append(" ALTER COLUMN ").append("update_info").append(" TYPE ").toString();
            } else if (dbms == DatabaseOptions.ACCESS || dbms == DatabaseOptions.SQL_SERVER) {
                sql = new StringBuilder().append("ALTER TABLE ").append(getHelperTableName(tableName)).
                        append(" ALTER COLUMN ").append("update_info").append(" ").toString();
            } else if (dbms == DatabaseOptions.DERBY) {
                sql = new StringBuilder().append("ALTER TABLE ").append(getHelperTableName(tableName)).
                        append(" ALTER ").append("update_info").append(" SET DATA TYPE ").toString();
            } else {
                sql = new StringBuilder().append("ALTER TABLE ").append(getHelperTableName(tableName)).
                        append(" MODIFY ").append("update_info").append(" ").toString();
            }

            // Appends the database's own VARCHAR type name with length 120, e.g. a database naming
            // it VARCHAR in the default branch gets "MODIFY update_info VARCHAR(120)", the size
            // that isHelperTableColumnSizeInvalid checks.
            sql = new StringBuilder().append(sql).append(
                    new TypeConverter(conh.getConnection()).getLocalTypeByCode(
                    Types.VARCHAR)).append("(").
                    append(120).append(")").toString();
            Statement stmt = conh.getConnection().createStatement();
            try {
                stmt.executeUpdate(sql);
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Builds one DELETE with a "cache_id<>?" condition per valid ID joined by AND, so only rows
     * matching none of them go; two IDs give "WHERE cache_id<>? AND cache_id<>?". With an empty
     * set there is no WHERE clause and every row is deleted.
     */
    private static void deleteLogs(Set<String> validCacheIds,
            ConnectionHandler conh, String logTableName) throws PersistenceException {
        StringBuilder sqlDeletelog = new StringBuilder();
        sqlDeletelog.append("DELETE FROM " + logTableName + (validCacheIds.isEmpty() ? "" : " WHERE "));
        for (int i = 0; i < validCacheIds.size(); i++) {
            if (i != 0) {
                sqlDeletelog.append(" AND ");
            }
            sqlDeletelog.append("cache_id<>?");
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "\nSQL for purging log records for invalid cache ids from " +
                    "table " +
                    logTableName + "\n  " + sqlDeletelog);
        }
        try {
            CommitablePreparedStatement pstmt =
                    CommitablePreparedStatement.create(conh, sqlDeletelog.
                    toString());
            try {
                int i = 1;
                // Parameters are bound in the set's iteration order; every condition has the same
                // form, so the order does not change the result.
                for (String currentCacheId : validCacheIds) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "** Cache ID: " + currentCacheId);
                    }
                    pstmt.setString(i, currentCacheId);
                    i++;
                }
                // A failing execute is logged at FINE and swallowed, so the method returns
                // normally; only failures while creating the statement or binding become
                // PersistenceException.
                try {
                    pstmt.execute();
                } catch (SQLException e) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE,
                                "Could not purge or commit deletion of invalid cache-records from table " + logTableName +
                                ".", e);
                    }
                    pstmt.close();
                    return;
                }

            } finally {
                pstmt.close();
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    public void deleteLogsForInvalidCacheids(Set<String> validCacheIds,
            ConnectionHandler conh) throws PersistenceException {
        deleteLogs(validCacheIds, conh, logTableName);
    }

    /**
     * Deletes the rows holding the given expired cache ID; as in deleteLogs, a failing execute is
     * only logged, here at FINER, and the method returns normally.
     */
    public void removeLogsForExpiredCacheid(ConnectionHandler ch,
            String expiredCacheId) throws PersistenceException {
        String sql_deletelog = new StringBuilder().
                append("DELETE FROM ").append(logTableName).
                append(" WHERE ").append("cache_id").append("=?").toString();
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "\nSQL for purging expired log records from table " + logTableName +
                    "\n  " + sql_deletelog);
        }
        try {
            CommitablePreparedStatement pstmt =
                    CommitablePreparedStatement.create(ch, sql_deletelog);
            try {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "** Cache ID: " + expiredCacheId);
                }
                pstmt.setString(1, expiredCacheId);
                try {
                    pstmt.execute();
                } catch (SQLException e) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.log(Level.FINER,
                                "Could not purge or commit deletion of expired cache-records from table " + logTableName +
                                ".", e);
                    }
                    pstmt.close();
                    return;
                }

            } finally {
                pstmt.close();
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * This and isDbUsedForUpdate return true for every instance of this updater.
     */
    public boolean isDataStoredInDB() {
        return true;
    }

    /**
     * Returns the flag fixed at construction.
     */
    public boolean isAllDataStoredInCache() {
        return storeAllDataInCache;
    }

    public boolean isCachePreferred() {
        return cachePreferred;
    }

    public void setCachePreferred(boolean cachePreferred) {
        this.cachePreferred = cachePreferred;
    }

    public boolean isDbUsedForUpdate() {
        return true;
    }
}
