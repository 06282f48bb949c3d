package cn.melmera.framework.connection;

/**
 * <br>
 * Function：连接信息，以连接ID标识<br>
 */
public class ConnectionInfo {

    /**
     * 连接ID
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
