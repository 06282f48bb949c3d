/*
 * Loads a delimited data file into a database table by running the sqlldr command. A control file
 * is written first from the field list, the login string goes into a temporary parameter file, and
 * the command line built from these paths runs through ProcessUtil with a timeout. The parameter
 * file is deleted as soon as the process returns; only then is the sqlldr log optionally parsed by
 * SqlLdrLogAnalyzer. Everything, including the file paths the caller may later delete, is returned
 * in one SqlldrExecuteResult.
 */
package cn.melmera.framework.util.database.oracle;

import cn.melmera.framework.util.process.ProcessUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SqlldrUtil {
	private static final Logger log = LoggerFactory.getLogger(SqlldrUtil.class);

	/**
	 * Passed as skip=, so one leading line of the data file, such as a header row, is not loaded.
	 */
	public static final int DEFAULT_SKIP = 1;

	/**
	 * Passed as errors=, the number of rejected rows sqlldr tolerates before stopping.
	 */
	public static final int DEFAULT_MAX_ERRORS = 999999999;

	/**
	 * Written into the CHARACTERSET line of the control file by the shorter overload.
	 */
	public static final String DEFAULT_CHARSET = "ZHS16GBK";

	/**
	 * @param tns
	 *            数据库连接串
	 * @param username
	 *            数据库用户名
	 * @param password
	 *            数据库密码
	 * @param sqlldrCharset
	 *            导入文件的字符集
	 * @param tableName
	 *            入库的表名
	 * @param skip
	 *            跳过的行数，若文件标题行，则填写1
	 * @param dataFile
	 *            要入库的数据文件
	 * @param tmpDir
	 *            固定临时目录，控制文件、日志文件、陷阱文件均放在此临时目录
	 * @param controlFileName
	 *            控制文件名
	 * @param badFileName
	 *            陷阱文件名
	 * @param logFileName
	 *            日志文件名
	 * @param maxErrors
	 *            允许的最大错误数<br>
	 *            <font color=red>注意：当入库的数据量大时，最好设置大一点,默认 {@link #DEFAULT_MAX_ERRORS} =999999999</font>
	 * @param fieldSeparator
	 *            列分隔符
	 * @param fieldDescription
	 *            列描述集合，顺序必须和入库的表的列顺序一致
	 * @param sqlldrLogAnalysisConfig
	 *            日志分析XML的输入流
	 * @param timeoutMills
	 *            超时 毫秒数
	 * @return {@link SqlldrExecuteResult}
	 * @throws Exception
	 *             参数错误，sqlldr执行失败，都会抛异常
	 */
	public static final SqlldrExecuteResult executeSqlldr(String tns, String username, String password, String sqlldrCharset,
			String tableName, int skip, File dataFile, File tmpDir, String controlFileName, String badFileName, String logFileName, int maxErrors,
			String fieldSeparator, List<SqlldrFieldInfo> fieldDescription, InputStream sqlldrLogAnalysisConfig, long timeoutMills)
			throws Exception {
		StringBuilder buf = new StringBuilder();
		// The control file must exist before the command runs; an existing file with that name in
		// tmpDir is overwritten.
		File controlFile = createControlFile(tmpDir, controlFileName, dataFile, sqlldrCharset, tableName, fieldSeparator, fieldDescription);
		// The bad and log files are only named here; sqlldr writes them, and their paths go back
		// to the caller in the result.
		File badFile = new File(tmpDir, badFileName);
		File logFile = new File(tmpDir, logFileName);
		// 用户名、密码写入仅本用户可读的参数文件，不出现在进程命令行中
		File parFile = Files.createTempFile(tmpDir.toPath(), "sqlldr", ".par").toFile();
		// The bytes come from the platform default charset.
		Files.write(parFile.toPath(), ("userid=" + username + "/" + password + "@" + tns).getBytes());
		buf.append("sqlldr parfile=").append(parFile.getAbsolutePath());
		buf.append(" skip=").append(skip).append(" control=").append(controlFile.getAbsolutePath());
		buf.append(" bad=").append(badFile.getAbsolutePath());
		buf.append(" log=").append(logFile.getAbsolutePath());
		// The finished command has the form "sqlldr parfile=... skip=1 control=... bad=... log=...
		// errors=999999999" when the defaults are used.
		buf.append(" errors=").append(maxErrors);
		String cmd = buf.toString();
		Date startTime = new Date();
		int ret;
		try {
			ret = ProcessUtil.executeProcess(cmd, timeoutMills);
		} finally {
			// Runs in finally so the parameter file is removed even when executeProcess throws.
			parFile.delete();
		}
		Date endTime = new Date();
		AnalysisResult analysisResult = null;
		// A failed log analysis is only logged, so a completed load still returns a result instead
		// of throwing.
		try {
			if (sqlldrLogAnalysisConfig != null) analysisResult = new SqlLdrLogAnalyzer(sqlldrLogAnalysisConfig).analysis(logFile
					.getAbsolutePath());
		} catch (Exception e) {
			log.warn("sqlldr日志分析失败：" + logFile.getAbsolutePath(), e);
		}
		// The table name comes from the log analysis, not from the tableName argument; with no
		// analysis it is null and both counts are -1.
		String analysisTableName = analysisResult != null ? analysisResult.table : null;
		int succ = analysisResult != null ? analysisResult.success : -1;
		int fail = analysisResult != null ? analysisResult.fail : -1;
		return new SqlldrExecuteResult(ret, dataFile, controlFile, badFile, logFile, analysisTableName, succ, fail, startTime,
				endTime);
	}

	/**
	 * 指定部分参数执行sqlldr
	 * 
	 * @param tns
	 *            数据库连接串
	 * @param username
	 *            数据库用户名
	 * @param password
	 *            数据库密码
	 * @param tableName
	 *            入库的表名
	 * @param dataFile
	 *            要入库的数据文件
	 * @param tmpDir
	 *            固定临时目录，控制文件、日志文件、陷阱文件均放在此临时目录
	 * @param controlFileName
	 *            控制文件名
	 * @param badFileName
	 *            陷阱文件名
	 * @param logFileName
	 *            日志文件名
	 * @param fieldSeparator
	 *            列分隔符
	 * @param fieldDescription
	 *            列描述集合，顺序必须和入库的表的列顺序一致
	 * @param sqlldrLogAnalysisConfig
	 *            日志分析XML的输入流
	 * @param timeoutMills
	 *            超时 毫秒数
	 * @return {@link SqlldrExecuteResult}
	 * @throws Exception
	 *             参数错误，sqlldr执行失败，都会抛异常
	 */
	public static final SqlldrExecuteResult executeSqlldr(String tns, String username, String password, String tableName, File dataFile,
			File tmpDir, String controlFileName, String badFileName, String logFileName, String fieldSeparator,
			List<SqlldrFieldInfo> fieldDescription, InputStream sqlldrLogAnalysisConfig, long timeoutMills) throws Exception {
		// Uses the ZHS16GBK charset, skips one line and allows 999999999 errors.
		return executeSqlldr(tns, username, password, DEFAULT_CHARSET, tableName, DEFAULT_SKIP, dataFile, tmpDir, controlFileName, badFileName,
				logFileName, DEFAULT_MAX_ERRORS, fieldSeparator, fieldDescription, sqlldrLogAnalysisConfig, timeoutMills);
	}

	/**
	 * Each field becomes one line in the column list: a date field adds DATE with its format, a
	 * long string adds CHAR with its length, and any other field is just its name. A date flag
	 * wins when both flags are set. For example, COLLECTTIME with format YYYY-MM-DD HH24:MI:SS
	 * becomes "COLLECTTIME DATE 'YYYY-MM-DD HH24:MI:SS',".
	 */
	private static final File createControlFile(File tmpDir, String controlFileName, File dataFile, String sqlldrCharset, String tableName,
			String fieldSeparator, List<SqlldrFieldInfo> fieldDescription) throws Exception {
		// 创建控制文件
		File controlFile = new File(tmpDir, controlFileName);
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(controlFile);
			pw.println("LOAD DATA");
			pw.println("CHARACTERSET " + sqlldrCharset);
			// APPEND adds the rows to whatever the table already holds.
			pw.println("INFILE '" + dataFile.getAbsolutePath() + "' APPEND INTO TABLE " + tableName);
			// The separator is placed inside double quotes exactly as given.
			pw.println("FIELDS TERMINATED BY " + "\"" + fieldSeparator + "\"");
			// TRAILING NULLCOLS loads columns missing at the end of a record as null.
			pw.println("TRAILING NULLCOLS");
			pw.println("(");
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < fieldDescription.size(); i++) {
				SqlldrFieldInfo fieldInfo = fieldDescription.get(i);
				// Clears the reused buffer so each field starts a fresh line.
				buf.setLength(0);
				buf.append("\t").append(fieldInfo.getName());
				if (fieldInfo.isDate()) {
					buf.append(" DATE '").append(fieldInfo.getDateFormat()).append("'");
				} else if (fieldInfo.isLongStr()) {
					buf.append(" CHAR(").append(fieldInfo.getStringLength()).append(")");
				}
				// Adds commas between fields only, so the last field closes the list cleanly
				// before ")".
				if (i < fieldDescription.size() - 1) buf.append(",");
				pw.println(buf);
			}
			pw.println(")");
			pw.flush();
		} finally {
			if (pw != null) pw.close();
		}
		return controlFile;
	}

	/**
	 * Runs a sample load of seven fields in table column order with a 300000 ms timeout. It prints
	 * the result, then deletes the bad, log, data and control files through the returned paths.
	 */
	public static void main(String[] args) throws Exception {
		List<SqlldrFieldInfo> infos = new ArrayList<SqlldrFieldInfo>();
		infos.add(new SqlldrFieldInfo("omcid"));
		infos.add(new SqlldrFieldInfo("COLLECTTIME", false, 0, true, "YYYY-MM-DD HH24:MI:SS"));
		infos.add(new SqlldrFieldInfo("STAMPTIME", false, 0, true, "YYYY-MM-DD HH24:MI:SS"));
		infos.add(new SqlldrFieldInfo("IMSI"));
		infos.add(new SqlldrFieldInfo("SUBSCRIBER_NUMBER"));
		infos.add(new SqlldrFieldInfo("VENDOR"));
		infos.add(new SqlldrFieldInfo("TERMMODEL"));
		SqlldrExecuteResult r = executeSqlldr("testdb", "demo_user", "<password>", "CLT_TAIZ_T_SA_TERMINAL", new File(
				"E:\\datacollector_path\\innerdata\\cdma_ue_info_sqlldr\\1\\aa.txt"), new File(
				"E:\\datacollector_path\\innerdata\\cdma_ue_info_sqlldr\\1\\"), "tmp.ctl", "tmp.bad", "tmp.log", "|", infos, new FileInputStream(
				"E:\\new_svn_dir\\igp\\igp_v1.0\\conf\\SqlLdrLogAnalyseTemplet.xml"), 300000);
		System.out.println(r);
		r.getBadFile().delete();
		r.getLogFile().delete();
		r.getDataFile().delete();
		r.getControlFile().delete();
	}
}
