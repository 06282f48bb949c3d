/*
 * Access result that hands over a JDBC Connection together with the raw name, for database
 * sources.
 */
package cn.melmera.framework.data.accessor;

import java.sql.Connection;

public class DatabaseAccessResult extends AccessResult {

    private Connection connection;

    public DatabaseAccessResult() {
        super();
    }

    /**
     * Sets the protected inherited rawName directly instead of going through a superclass
     * constructor.
     */
    public DatabaseAccessResult(Connection connection, String rawName) {
        this.connection = connection;
        this.rawName = rawName;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }
}
