/*
 * Adds to ConnectionInfo what a database pool needs: the JDBC driver class and URL, maxIdle, the
 * borrow wait in milliseconds and a validation query. DBPool.createDataSource builds a pool from
 * it, and it refuses settings of another kind, such as FTPConnectionInfo, with SQLException.
 */
package cn.melmera.framework.connection;

/**
 * <br>
 * Function：数据库连接池配置信息<br>
 */
public class DatabaseConnectionInfo extends ConnectionInfo {

    private String dbDriver;

    private String dbUrl;

    private int maxIdle;

    /**
     * 获取连接的最大等待毫秒数，负数表示一直等待
     */
    private long maxWait;

    /**
     * A SQL statement run to check a connection, such as "select 1" in DBPoolTest.
     */
    private String validationQuery;

    public String getDbDriver() {
        return dbDriver;
    }

    public void setDbDriver(String dbDriver) {
        this.dbDriver = dbDriver;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public String getValidationQuery() {
        return validationQuery;
    }

    public void setValidationQuery(String validationQuery) {
        this.validationQuery = validationQuery;
    }
}
