/*
 * Queues validation result records and writes them to one table in a single JDBC batch. Subclasses
 * supply the insert SQL, the ordered column list and a column-to-text map for each record. Callers
 * queue records with addData and then call executeBatch. That method binds each queued record's
 * values by column position, runs the batch, commits and empties the queue. The queue belongs to
 * the instance and is emptied only after a successful commit.
 */
package cn.melmera.framework.validate.datamgr.exporter;

import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.datamgr.Column;
import cn.melmera.framework.validate.datamgr.dao.DatabaseAdapter;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库入库对外统一接口抽象类
 */
public abstract class AbstractDBExporter implements Exporter {

	/**
	 * Static, so every subclass shares this one logger.
	 */
	protected static Logger log = LoggerFactory
			.getLogger(ResultTableDBExporter.class);

	/**
	 * 插入数据库的sql语句
	 */
	protected String sql = null;

	/**
	 * 存放校验结果数据的集合
	 * 
	 */
	protected List<ValidateDataPO> validateDataPOs = new ArrayList<ValidateDataPO>();

	/**
	 * 构造方法
	 * 
	 * @param sql
	 *            插入数据库的sql语句
	 * @throws Exception
	 *             异常
	 */
	public AbstractDBExporter(String sql) throws Exception {
		this.sql = sql;
	}

	@Override
	public void executeBatch() throws SQLException {
		// An empty or null queue returns before any connection is taken from the pool.
		if (validateDataPOs == null || validateDataPOs.isEmpty()) {
			return;
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseAdapter.createDatabase(
					DatabaseAdapter.DatabaseType.DB_POOL).getConnection();
			statement = connection.prepareStatement(sql);
			Map<String, String> record = null;
			// With autocommit off, every queued row goes into one transaction that is committed
			// only after the whole batch has run.
			connection.setAutoCommit(false);
			for (ValidateDataPO validateDataPO : validateDataPOs) {
				record = getRowData(validateDataPO);
				// Parameter i+1 takes the i-th column, so the placeholders in sql must follow the
				// order of getTableColumns; the list is fetched again for each row and for each
				// column.
				int colNum = this.getTableColumns().size();
				for (int i = 0; i < colNum; i++) {
					Column column = this.getTableColumns().get(i);
					String prop = column.getColumnName();
					String value = record.get(prop);
					// Any casing of "nan" counts as missing, so with a column default of "0" the
					// text "NaN" is bound as "0".
					if (value != null && value.equalsIgnoreCase("nan")) {
						value = null;
					}
					// A column default applies only to missing values and is bound as text
					// whatever the column format is.
					if (value == null && column.getDefaultValue() != null) {
						statement.setString(i + 1, column.getDefaultValue());
					} else {
						if (column.getFormat() == null) {
							statement.setString(i + 1, value);
						} else {
							if (column.getFormat().equals("blob")) {
								statement.setBlob(i + 1, this.handleBlob(
										connection, value));
							} else {
								// Every "T" in the text is replaced, so a value shaped like
								// yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss before it is
								// parsed.
								if (value != null && value.indexOf("T") > -1) {
									value = value.replace("T", " ");
								}
								// The text is parsed by ValidateDataUtil.getDate and bound as a
								// Timestamp with the same millisecond value; formats other than
								// "blob" and "Timestamp" fall back to plain text.
								if (column.getFormat().equals("Timestamp")) {
									statement.setTimestamp(i + 1,
											new Timestamp(ValidateDataUtil
													.getDate(value)
													.getTime()));
								} else {
									statement.setString(i + 1, value);
								}
							}
						}
					}
				}
				statement.addBatch();
			}
			// 执行批量插入记录
			statement.executeBatch();
			// 提交
			connection.commit();

			// 清空数据validateDataPOs
			validateDataPOs.clear();
		} catch (Exception e) {
			// Errors are logged and thrown to the caller. The queue is cleared only after a
			// commit, so rows from a failed run stay queued in this exporter.
			log.error("批量入库时，出现错误", e);
			throw new SQLException("批量入库时，出现错误", e);
		} finally {
			// Runs on both success and failure, so the statement and the pooled connection are
			// closed either way.
			close(connection, statement);
		}
	}

	@Override
	public void addData(ValidateDataPO validateDataPO) {
		validateDataPOs.add(validateDataPO);
	}

	/**
	 * 获取插入数据库对象的字段和其值的映射关系
	 * 
	 * @param validateDataPO
	 *            校验结果数据对象
	 * @return Map<String, String> key为插入表的列，value为插入表列值
	 */
	protected abstract Map<String, String> getRowData(
			ValidateDataPO validateDataPO);

	/**
	 * 插入数据库的字段
	 * 
	 * @return List<Column> 插入数据库的字段
	 */
	protected abstract List<Column> getTableColumns();

	/**
	 * BLOB数据的处理
	 * 
	 * @param con
	 *            Connection
	 * @param value
	 *            表示要转为Blob对象的字串
	 * @return Blob对象
	 * @throws Exception
	 *             异常
	 */
	private Blob handleBlob(Connection con, String value) throws Exception {
		// Bytes use the platform default charset from String.getBytes(). A null value gives a null
		// blob.
		if (null == value) {
			return null;
		}
		Blob blob = null;
		OutputStream out = null;
		try {
			// 创建一个blob对象
			blob = con.createBlob();
			// 取得放置blob数据的输出流
			out = blob.setBinaryStream(1L);
			// 将数据写入内存中
			out.write(value.getBytes());
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return blob;
	}

	/**
	 * Closes the statement before its connection, each in its own try, so a failure closing one is
	 * logged and the other is still closed.
	 */
	private void close(Connection connection, PreparedStatement statement) {
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
			log.error("批量入库时，关闭preparedStatement错误：", e);
		}

		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			log.error("批量入库时，关闭connection错误：", e);
		}
	}
}
