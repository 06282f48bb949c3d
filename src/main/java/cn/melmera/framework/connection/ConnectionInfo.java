/*
 * Holds the settings every connection kind shares: an id that the pools look connections up by,
 * the login user and password, and maxActive, the most connections lent at once (DBPoolTest sets
 * 1, so a second borrow waits and fails).
 */
package cn.melmera.framework.connection;

/**
 * <br>
 * Function：连接信息，以连接ID标识，含用户、密码和最大连接数<br>
 */
public class ConnectionInfo {

    /**
     * 连接ID
     */
    private long id;

    private String userName;

    private String userPwd;

    private int maxActive;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }
}
