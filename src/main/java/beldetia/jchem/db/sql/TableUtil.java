package beldetia.jchem.db.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Table helpers working through the database metadata.
 */
public class TableUtil {

    public static boolean isTableExists(Connection con, String tableName) throws SQLException {
        DatabaseMetaData md = con.getMetaData();
        // The stored case is folded first because the metadata look-up matches names exactly. The
        // name is a pattern, so _ and % act as wildcards.
        try (ResultSet rs = md.getTables(null, null, toStoredCase(md, tableName), null)) {
            return rs.next();
        }
    }

    /** An unquoted identifier in the case the database stores it in, for metadata look-ups. */
    public static String toStoredCase(DatabaseMetaData md, String name) throws SQLException {
        // Folding fits unquoted names only; quoted identifiers keep their written case.
        if (md.storesLowerCaseIdentifiers()) {
            return name.toLowerCase(Locale.ROOT);
        } else if (md.storesUpperCaseIdentifiers()) {
            return name.toUpperCase(Locale.ROOT);
        }
        return name;
    }
}
