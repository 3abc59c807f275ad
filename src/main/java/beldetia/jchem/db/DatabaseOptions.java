package beldetia.jchem.db;

import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Options of the database a structure table lives in: the kind of database (DBMS type code), which picks the
 * SQL dialect of table creation and column changes.
 */
public class DatabaseOptions {

    public static final int OTHER = 0;
    public static final int ORACLE = 1;
    public static final int ACCESS = 2;
    public static final int MYSQL = 3;
    public static final int SQL_SERVER = 4;
    public static final int INTERBASE = 5;
    /**
     * Codes 6 and 8 are not defined here.
     */
    public static final int POSTGRESQL = 7;
    /** Derby and DB2. */
    public static final int DERBY = 9;

    /** MySQL table types (storage engines) for the tables created. */
    public static final int MYSQL_TABLE_TYPE_DEFAULT = 0;
    /**
     * MYSQL_TABLE_TYPE_DEFAULT is 0.
     */
    public static final int MYSQL_TABLE_TYPE_MYISAM = 1;
    public static final int MYSQL_TABLE_TYPE_INNODB = 2;

    private final int dbmsType;

    public DatabaseOptions(int dbmsType) {
        // The code is kept as given, not checked against the constants.
        this.dbmsType = dbmsType;
    }

    /** The DBMS type code these options are for. */
    public int getType() {
        return dbmsType;
    }

    public static int getDBMSType(ConnectionHandler ch) throws SQLException {
        return getDBMSType(ch.getConnection());
    }

    /** The DBMS type code of the database the connection is to, from its product name. */
    public static int getDBMSType(Connection con) throws SQLException {
        // Lower-cased with the root locale, so the match does not depend on the default locale
        // (e.g. Turkish dotless i).
        String product = con.getMetaData().getDatabaseProductName().toLowerCase(Locale.ROOT);
        // Matched by substring in this order, and the first match wins. A name that matches none
        // gives OTHER.
        if (product.contains("oracle")) {
            return ORACLE;
        } else if (product.contains("access")) {
            return ACCESS;
        } else if (product.contains("mysql") || product.contains("mariadb")) {
            return MYSQL;
        } else if (product.contains("sql server")) {
            return SQL_SERVER;
        } else if (product.contains("interbase") || product.contains("firebird")) {
            return INTERBASE;
        } else if (product.contains("postgresql")) {
            return POSTGRESQL;
        } else if (product.contains("derby") || product.contains("db2")) {
            return DERBY;
        }
        return OTHER;
    }
}
