package beldetia.jchem.db.sql;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Names a JDBC type (java.sql.Types code) in the dialect of the database connected to.
 */
public class TypeConverter {

    private final Connection con;

    public TypeConverter(Connection con) {
        this.con = con;
    }

    /**
     * The database's name of the type with the given code: the one named like the JDBC type when the database
     * lists it (PostgreSQL lists both text and varchar as VARCHAR; only varchar takes a length), else the first
     * listed, else the JDBC name.
     */
    public String getLocalTypeByCode(int code) throws SQLException {
        // valueOf throws IllegalArgumentException for a code that is not a java.sql.Types value.
        String jdbcName = JDBCType.valueOf(code).getName();
        String first = null;
        try (ResultSet rs = con.getMetaData().getTypeInfo()) {
            while (rs.next()) {
                if (rs.getInt("DATA_TYPE") == code) {
                    String name = rs.getString("TYPE_NAME");
                    // An exact name match wins at once; otherwise the first type listed with the
                    // code is kept.
                    if (name.equalsIgnoreCase(jdbcName)) {
                        return name;
                    }
                    if (first == null) {
                        first = name;
                    }
                }
            }
        }
        // If the database lists no type with this code, the JDBC name is returned as is.
        return first != null ? first : jdbcName;
    }
}
