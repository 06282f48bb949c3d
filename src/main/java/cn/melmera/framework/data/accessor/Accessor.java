/*
 * Contract for reading raw data. Callers supply connection info and a path entry, call access for
 * a result, then close the accessor and read its report.
 */
package cn.melmera.framework.data.accessor;

import cn.melmera.framework.connection.ConnectionInfo;

/**
 * 原始数据访问
 */
public interface Accessor {
	public boolean beforeAccess();

	public void setConnectionInfo(ConnectionInfo connectionInfo);

	public void setAccessPathEntry(AccessEntryPath fileEntry);

	public AccessResult access() throws Exception;

	public void close();

	public AccessorReport getReport();

}
