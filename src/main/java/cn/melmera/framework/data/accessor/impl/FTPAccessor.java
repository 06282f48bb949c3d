/*
 * Downloads one file over FTP as a stream. setConnectionInfo and setAccessPathEntry must come
 * before access. access connects, logs in, sets binary and passive or active mode, and opens a
 * retrieval stream for the entry's raw path. That stream is kept in currIn and also returned to
 * the caller. close drains and closes the stream, reads the transfer's closing reply, logs out and
 * stamps the end time, and beforeAccess is left to subclasses.
 */
package cn.melmera.framework.data.accessor.impl;

import cn.melmera.framework.connection.ConnectionInfo;
import cn.melmera.framework.connection.FTPConnectionInfo;
import cn.melmera.framework.data.accessor.AccessEntryPath;
import cn.melmera.framework.data.accessor.AccessResult;
import cn.melmera.framework.data.accessor.StreamAccessResult;
import cn.melmera.framework.util.IoUtil;
import cn.melmera.framework.util.net.FTPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FTPAccessor extends AbstractAccessor {
    private final static Logger LOGGER = LoggerFactory.getLogger(FTPAccessor.class);
    
    private FTPClient ftpClient;

    /**
     * Stream of the current download, kept so close can finish and close it before the pending
     * reply is read.
     */
    private InputStream currIn;
    /**
     * 连接信息
     */
    protected FTPConnectionInfo connectionInfo;
    /**
     * 路径信息
     */
    protected AccessEntryPath pathEntry;

    public FTPAccessor() {
        LOGGER.debug("FTPAccessor被实例化。");
    }

    @Override
    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        if (connectionInfo == null) {
            throw new NullPointerException("设置连接失败,连接信息为空");
        }
        // Only FTP connection info is accepted; any other ConnectionInfo type gets
        // IllegalArgumentException.
        if(connectionInfo instanceof FTPConnectionInfo){
            this.connectionInfo = (FTPConnectionInfo)connectionInfo;
            return;
        }
        throw new IllegalArgumentException("设置连接失败,不是有效的FTPConnectionInfo实例");
    }

    @Override
    public void setAccessPathEntry(AccessEntryPath pathEntry) {
        this.pathEntry = pathEntry;
    }

    @Override
    public AccessResult access() throws Exception {
        startTime = new Date();
        
        // 按连接信息登录FTP，close()中登出并断开
        ftpClient = new FTPClient();
        ftpClient.connect(connectionInfo.getIpAddress(), connectionInfo.getPort());
        // login returns false when the credentials are rejected; the server's reply text goes into
        // the exception message.
        if (!ftpClient.login(connectionInfo.getUserName(), connectionInfo.getUserPwd())) {
            throw new Exception("FTP登录失败，连接信息：" + connectionInfo + "，返回信息：" + ftpClient.getReplyString());
        }
        // Binary type keeps the file's bytes unchanged in transit, where ASCII type could rewrite
        // line endings.
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
        
        // The mode applies to data connections opened later, so it must be set before
        // retrieveFileStream.
        if (connectionInfo.isPassiveFlag()) {
            ftpClient.enterLocalPassiveMode();
            LOGGER.debug("使用FTP被动模式。");
        } else {
            ftpClient.enterLocalActiveMode();
            LOGGER.debug("使用FTP主动模式。");
        }
        
        String ftpPath = pathEntry.getRawPath();
        LOGGER.debug("开始下载：" + ftpPath);
        
        InputStream in = ftpClient.retrieveFileStream(ftpPath);
        // A null stream means the server did not open the transfer, so no result is produced for
        // this path.
        if (null == in) {
            throw new Exception(connectionInfo.getRetryTimes() + "次重试下载失败,放弃此文件：" + ftpPath);
        }
        currIn = in;
        return new StreamAccessResult(currIn, ftpPath);
    }

    @Override
    public void close() {
        if (currIn != null) {
            IoUtil.readFinish(currIn);
            IoUtil.closeQuietly(currIn);
        }
        if (null != ftpClient) {
            LOGGER.debug("读取FTP响应……");
            // Commons Net requires completePendingCommand after a retrieveFileStream, once the
            // stream is closed, to read the reply that ends the transfer before further commands.
            completePendingCommand(ftpClient);
            LOGGER.debug("读取FTP响应完成：{}",ftpClient.getReplyString()!=null?ftpClient.getReplyString().trim():"[null]");

            FTPUtil.logoutAndCloseFTPClient(ftpClient);
        }

        super.close();
    }

    /**
     * Logs and returns false on a negative final reply or an IOException, so close does not fail
     * at this step.
     */
    private boolean completePendingCommand(FTPClient ftpClient) {
        boolean b = true;
        try {
            b = ftpClient.completePendingCommand();
            if (!b) {
                LOGGER.warn("FTP失败响应：{}",ftpClient.getReplyString());
            }
        } catch (IOException e) {
            LOGGER.error("获取FTP响应异常。", e);
            b = false;
        }
        return b;
    }

    
}
