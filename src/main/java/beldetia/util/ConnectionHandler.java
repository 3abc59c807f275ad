package beldetia.util;

import java.sql.Connection;

/**
 * Holds the JDBC connection the database classes work through.
 */
public class ConnectionHandler {

    private final Connection connection;

    /**
     * This class neither opens nor closes the connection.
     */
    public ConnectionHandler(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
