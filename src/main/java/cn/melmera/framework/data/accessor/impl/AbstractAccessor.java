/*
 * Shared report state for accessors. Subclasses fill rawName, cause and startTime, close stamps
 * endTime, and getReport copies all four into a new AccessorReport.
 */
package cn.melmera.framework.data.accessor.impl;

import cn.melmera.framework.data.accessor.Accessor;
import cn.melmera.framework.data.accessor.AccessorReport;

import java.util.Date;

public abstract class AbstractAccessor implements Accessor {

	/**
	 * 原始文件名字
	 */
	protected String rawName;
	/**
	 * 访问失败原因
	 */
	protected String cause;

	protected Date startTime;

	protected Date endTime;

	@Override
	public void close() {
		// FTPAccessor calls this last, so endTime is taken after its stream and connection are
		// released.
		endTime = new Date();
	}

	@Override
	public AccessorReport getReport() {
		AccessorReport accessorReport = new AccessorReport();
		accessorReport.setStartTime(startTime);
		accessorReport.setEndTime(endTime);
		accessorReport.setRawName(rawName);
		accessorReport.setCause(cause);
		return accessorReport;
	}

}
