/*
 * Keeps one DBCP connection pool per connection ID in static concurrent maps, built from the
 * DatabaseConnectionInfo held for that ID. createDataSource(ConnectionInfo) builds a pool from the
 * settings and stores both the info and the pool under the info's ID. getConnection looks up the
 * pool, rebuilds a missing one from the stored info through createDataSource(long), then borrows a
 * Connection from it. A lazy build therefore needs connectionInfos to already hold that ID, which
 * this class fills only in createDataSource(ConnectionInfo).
 */
package cn.melmera.framework.connection.pool.db;

import cn.melmera.framework.connection.ConnectionInfo;
import cn.melmera.framework.connection.DatabaseConnectionInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBPool {
    /**
     * <P>
     * key：connectionID
     * </P>
     * <P>
     * value：DataSource
     * </P>
     */
    protected static Map<Long, DataSource> dbpools = new ConcurrentHashMap<Long, DataSource>();
    /**
     * Maps each connection ID to the info its pool was built from; createDataSource(long) reads it
     * to build a pool that is not in dbpools.
     */
    protected static Map<Long, ConnectionInfo> connectionInfos = new ConcurrentHashMap<Long, ConnectionInfo>();

    private static final Logger LOGGER = LoggerFactory.getLogger(DBPool.class);

    public static Connection getConnection(long connectionID) throws SQLException {
        DataSource dataSource = dbpools.get(connectionID);
        if (dataSource == null) {
            // If connectionInfos has no entry for the ID, createDataSource(null) throws
            // NullPointerException rather than SQLException.
            createDataSource(connectionID);
        }
        // Read again because createDataSource(long) stores the pool it builds.
        dataSource = dbpools.get(connectionID);
        if (dataSource == null) {
            throw new SQLException("ID=" + connectionID + "没有找到有效的连接池.获取Connection失败");
        }
        return dataSource.getConnection();
    }

    /**
     * With createNewByNotExist false, an ID with no pool yields null instead of a build attempt;
     * with true it behaves like getConnection(long).
     */
    public static Connection getConnection(long connectionId, boolean createNewByNotExist)
            throws SQLException {
        DataSource dataSource = dbpools.get(connectionId);
        if (dataSource == null) {
            if (!createNewByNotExist) {
                return null;
            }
            else {
                createDataSource(connectionId);
            }
            dataSource = dbpools.get(connectionId);
            if (dataSource == null) {
                throw new SQLException("ID=" + connectionId + "没有找到有效的连接池.获取Connection失败");
            }
        }
        return dataSource.getConnection();
    }

    static void createDataSource(long connectionId) throws SQLException {
        ConnectionInfo connectionInfo = connectionInfos.get(connectionId);
        DataSource datasource = createDataSource(connectionInfo);
        if (datasource != null) {
            dbpools.put(connectionId, datasource);
        }
    }

    /**
     * Returns the pool already stored for the info's ID, if there is one, without reading the new
     * settings; otherwise builds and stores a pool. The type check runs first, so info that is not
     * a DatabaseConnectionInfo is rejected even when its ID already has a pool.
     */
    public static DataSource createDataSource(ConnectionInfo connectionInfo) throws SQLException {
        if (connectionInfo == null) {
            throw new NullPointerException("连接池创建失败,连接信息为空");
        }
        long connectionID = connectionInfo.getId();
        if (!(connectionInfo instanceof DatabaseConnectionInfo)) {
            throw new SQLException("连接池创建失败,不是合法的数据库连接配置信息。");
        }
        DataSource dataSource = dbpools.get(connectionID);
        if (dataSource != null) {
            return dataSource;
        }
        DatabaseConnectionInfo dbconnectionInfo = (DatabaseConnectionInfo) connectionInfo;
        try {
            Properties properties = new Properties();
            properties.put("driverClassName", dbconnectionInfo.getDbDriver());
            properties.put("url", dbconnectionInfo.getDbUrl());
            properties.put("username", dbconnectionInfo.getUserName());
            properties.put("password", dbconnectionInfo.getUserPwd());
            properties.put("maxActive", String.valueOf(dbconnectionInfo.getMaxActive()));
            properties.put("maxIdle", String.valueOf(dbconnectionInfo.getMaxIdle()));
            // A negative wait becomes -1, which DBCP treats as waiting without limit: -5 gives
            // "-1", 0 gives "0" and 3000 gives "3000".
            properties.put("maxWait",
                    String.valueOf(dbconnectionInfo.getMaxWait() >= 0 ? (dbconnectionInfo.getMaxWait()) : -1));
            properties.put("validationQuery", dbconnectionInfo.getValidationQuery());
            // Both tests run the configured validationQuery, on each returned connection and on
            // idle connections.
            properties.put("testOnReturn", "true");
            properties.put("testWhileIdle", "true");

            DataSource datasource = BasicDataSourceFactory.createDataSource(properties);
            LOGGER.debug("连接池创建成功,ID={}", connectionID);
            // The info and pool are stored only after the factory succeeds, so a failed
            // configuration leaves no entry for its ID.
            connectionInfos.put(connectionID, connectionInfo);
            dbpools.put(connectionID, datasource);
            return datasource;
        }
        catch (Exception e) {
            // The failure is logged and thrown with its cause.
            LOGGER.error("ID={}创建数据库连接池失败", connectionID, e);
            throw new SQLException("ID=" + connectionID + "创建数据库连接池失败", e);
        }
    }
}
