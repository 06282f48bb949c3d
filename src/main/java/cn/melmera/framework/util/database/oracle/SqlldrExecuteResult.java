package cn.melmera.framework.util.database.oracle;

import java.io.File;
import java.util.Date;

/**
 * Outcome of one sqlldr run: exit value, the files it used, row counts, and start and end times.
 * When log analysis is skipped or fails, executeSqlldr sets both counts to -1 and tableName to
 * null.
 */
public class SqlldrExecuteResult {

	private int exitValue;

	private File controlFile;
	
	private File dataFile;

	private File badFile;

	private File logFile;

	/**
	 * Name as read from the sqlldr log, which need not equal the table name passed in.
	 */
	private String tableName;

	private int successCount;

	private int failCount;

	/**
	 * Set around the process call alone, so endTime minus startTime excludes control-file writing
	 * and log analysis.
	 */
	private Date startTime;

	private Date endTime;

	/**
	 * dataFile comes before controlFile here, unlike the field order; swapping the two still
	 * compiles.
	 */
	public SqlldrExecuteResult(int exitValue, File dataFile, File controlFile, File badFile, File logFile, String tableName, int successCount,
			int failCount, Date startTime, Date endTime) {
		this.exitValue = exitValue;
		this.dataFile = dataFile;
		this.controlFile = controlFile;
		this.badFile = badFile;
		this.logFile = logFile;
		this.tableName = tableName;
		this.successCount = successCount;
		this.failCount = failCount;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Counts stay 0 here, not the -1 that marks an unanalysed run.
	 */
	public SqlldrExecuteResult() {
	}

	/**
	 * @return the exitValue
	 */
	public int getExitValue() {
		return exitValue;
	}

	/**
	 * @param exitValue
	 *            the exitValue to set
	 */
	public void setExitValue(int exitValue) {
		this.exitValue = exitValue;
	}

	/**
	 * @return the controlFile
	 */
	public File getControlFile() {
		return controlFile;
	}

	/**
	 * @return the dataFile
	 */
	public File getDataFile() {
		return dataFile;
	}

	/**
	 * @param dataFile
	 *            the dataFile to set
	 */
	public void setDataFile(File dataFile) {
		this.dataFile = dataFile;
	}

	/**
	 * @param controlFile
	 *            the controlFile to set
	 */
	public void setControlFile(File controlFile) {
		this.controlFile = controlFile;
	}

	/**
	 * @return the badFile
	 */
	public File getBadFile() {
		return badFile;
	}

	/**
	 * @param badFile
	 *            the badFile to set
	 */
	public void setBadFile(File badFile) {
		this.badFile = badFile;
	}

	/**
	 * @return the logFile
	 */
	public File getLogFile() {
		return logFile;
	}

	/**
	 * @param logFile
	 *            the logFile to set
	 */
	public void setLogFile(File logFile) {
		this.logFile = logFile;
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName
	 *            the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return the successCount
	 */
	public int getSuccessCount() {
		return successCount;
	}

	/**
	 * @param successCount
	 *            the successCount to set
	 */
	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	/**
	 * @return the failCount
	 */
	public int getFailCount() {
		return failCount;
	}

	/**
	 * @param failCount
	 *            the failCount to set
	 */
	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	/**
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		return "SqlldrExecuteResult [exitValue=" + exitValue + ", controlFile=" + controlFile + ", dataFile=" + dataFile + ", badFile="
				+ badFile + ", logFile=" + logFile + ", tableName=" + tableName + ", successCount=" + successCount + ", failCount=" + failCount
				+ ", startTime=" + startTime + ", endTime=" + endTime + "]";
	}

}
