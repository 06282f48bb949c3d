/*
 * Adds to ConnectionInfo the FTP server address and port, the borrow wait and a command for
 * checking a connection; BasicFTPClientPoolFactory.create builds a pool from these settings.
 */
package cn.melmera.framework.connection;

/**
 * <br>
 * Function：FTP连接池配置信息<br>
 */
public class FTPConnectionInfo extends ConnectionInfo {

    private String ipAddress;

    /**
     * 21 is the standard FTP control port and stays unless setPort is called; FTPClientPoolTest
     * sets the free port its server got.
     */
    private int port = 21;

    /**
     * 获取连接的最大等待秒数
     */
    private int maxWait;

    /**
     * 验证连接的FTP命令，为空时使用pwd
     */
    private String validateCommand;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * The unit here is seconds, unlike the milliseconds of DatabaseConnectionInfo; a value of 1
     * makes a blocked borrow in the pool test give up after about 1000 ms.
     */
    public int getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(int maxWait) {
        this.maxWait = maxWait;
    }

    public String getValidateCommand() {
        return validateCommand;
    }

    public void setValidateCommand(String validateCommand) {
        this.validateCommand = validateCommand;
    }

    /**
     * 不含密码
     */
    @Override
    public String toString() {
        return "id=" + getId() + ",ip=" + ipAddress + ",port=" + port + ",user=" + getUserName()
                + ",maxActive=" + getMaxActive() + ",maxWait=" + maxWait;
    }
}
