/*
 * Writes rows from BlockData into a database table through one JDBC connection and a batched
 * insert statement. The constructor first builds the insert SQL from the template's columns, then
 * opens the connection and prepares that SQL. Connection failures are stored in inherited error
 * fields rather than thrown. Each row's map is bound column by column and added to the batch,
 * which runs once batchNum rows are pending and then advances breakPoint and succ. close runs any
 * rows still pending and releases the statement and connection.
 */
package cn.melmera.framework.warehouse.exporter;

import cn.melmera.framework.cache.BlockingCacher;
import cn.melmera.framework.util.StringUtil;
import cn.melmera.framework.util.TimeUtil;
import cn.melmera.framework.warehouse.BlockData;
import cn.melmera.framework.warehouse.ExportData;
import cn.melmera.framework.warehouse.ExporterArgs;
import cn.melmera.framework.warehouse.template.db.ColumnTemplate;
import cn.melmera.framework.warehouse.template.db.DatabaseTableTemplate;
import cn.melmera.framework.warehouse.template.destination.DBExportDestination;
import cn.melmera.igp3.util.DbUtil;

import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *数据库输出器<br/>
 *
 */
public class OracleJdbcExporter extends AbstractExporter {

	private static final Logger LOGGER = LoggerFactory.getLogger(OracleJdbcExporter.class);
	
	/**
	 * 缺省的入库批量插入数
	 */
	private static final int DEFAULT_BATCH_NUM = 1000;

	
	/**
	 * Rows per executeBatch, kept within 1 to 5000 by initJdbc.
	 */
	private int batchNum;

	/** 当前批量插入数 */
	private int currNum;
	
	private DatabaseTableTemplate dbTableTemplate;
	
	/**
	 * Column order here fixes both the SQL column list and the parameter index i+1 used when
	 * binding.
	 */
	private List<ColumnTemplate> columns;
	
	//数据库连接
	private Connection con;
	
	//数据库PreparedStatement
	private PreparedStatement statement;
	
	//执行sql语句
	private String insertSql;
	
	//表名
	private String tableName;

	private void initJdbc() {
		try {
			this.cacher = new BlockingCacher<Integer,BlockData>();
			DBExportDestination dbExportDestination = (DBExportDestination) this.dbTableTemplate.getExportDestination();
			Class.forName(dbExportDestination.getDriver());
			this.con = DriverManager.getConnection(dbExportDestination.getUrl(),dbExportDestination.getUser(), dbExportDestination.getPwd());
			batchNum = dbExportDestination.getBatchNum();
			// Out-of-range settings fall back to the default, so a configured 0 or 8000 both
			// become 1000.
			if (batchNum <= 0 || batchNum > 5000) {
				batchNum = DEFAULT_BATCH_NUM;
			}
			LOGGER.debug("每次批量入库条数为：{}，exportId：{}", batchNum, this.dbTableTemplate.getId());
			statement = con.prepareStatement(insertSql);
		} catch (Exception e) {
			// Failures are recorded instead of thrown, so the constructor still returns; statement
			// then stays null.
			this.exporterInitErrorFlag = true;
			this.errorCode = -1;
			this.cause = e.getMessage();
			LOGGER.error("数据入库时，数据库连接创建失败。", e);
		}
	}

	public OracleJdbcExporter(DatabaseTableTemplate dbTableTemplate,ExporterArgs exporterArgs) {
		super(exporterArgs,dbTableTemplate.getId());
		this.exportId = dbTableTemplate.getId();
		this.dbTableTemplate = dbTableTemplate;
		this.dest = dbTableTemplate.getTableName();
		this.exportType = 1;
		this.columns = dbTableTemplate.getColumns();
		// Must run before initJdbc, which prepares insertSql.
		createInsertSql();
		initJdbc();
		LOGGER.debug(
				"Oracle输出器初始化完成:目的地=" + this.dest + ",输出开始断点=" + this.breakPoint);
	}

	public void export(Map<String, String> exportData) throws Exception {
		current++;
		// Rows up to the resume point are skipped and counted as fail. With breakPoint 2000, rows
		// 1 to 2000 are skipped and row 2001 is the first one bound.
		if (current <= breakPoint) {
			fail++;
			return;
		}
		try {
			int colNum = columns.size();
			for(int i=0;i<colNum;i++){
				ColumnTemplate columnTemplate = columns.get(i);
				String propertyName = columnTemplate.getPropertyName();
				String value = exportData.get(propertyName);
				//处理数据
				if(value != null && value.equalsIgnoreCase("nan")){
					value = null;
				}
				if(columnTemplate.getFormat() == null){
					statement.setString(i+1, value);
				}else{
					//如果是指定blob类型
					if(columnTemplate.getFormat().equals("blob")){
						statement.setBlob(i+1, handleBlob(value));
					}else if(columnTemplate.getFormat().equals("Timestamp")){
						statement.setTimestamp(i+1, new Timestamp(TimeUtil.getDate(value).getTime()));
					}else{
						statement.setString(i+1, value);
					}
				}
			}
			statement.addBatch();
			currNum++;
			// With batchNum 1000, the 1000th pending row runs the batch, resets currNum and raises
			// breakPoint and succ by 1000.
			if(currNum >= batchNum){
				currNum = 0;
				statement.executeBatch();
				DbUtil.close(null, statement, null);
				// The executed statement is closed and a fresh one is prepared on the same
				// connection for the next batch.
				statement = con.prepareStatement(insertSql);
				breakPoint += batchNum;
				succ += batchNum;
			}
		} catch (Exception e) {
			LOGGER.error(insertSql);
			this.cause = e.getMessage();
			LOGGER.error("数据库输出发生异常,入库线程停止,当前断点={}", this.breakPoint, e);
			// The connection is closed here, so this exporter cannot write again after a failed
			// row.
			DbUtil.close(null, statement, con);
			throw new Exception("写入数据库失败：" + tableName, e);
		}
	}

	@Override
	public void close() {
		try {
        	// Pending rows run only when a statement exists and total is positive.
        	if(statement !=null && total > 0 ){
				statement.executeBatch();
        	}
        	// Leftover rows count as successes only if the batch ran; if it threw, they are added
        	// to fail instead.
        	succ += currNum;
			breakPoint += currNum;
        }catch (Exception e) {
        	//数据还不是完全成功的
        	fail += currNum;
        	LOGGER.error("endExport导入数据库失败",e);
        }finally{
			// Runs whether or not the final batch succeeded, so the connection is always released
			// and endTime is set.
			DbUtil.close(null, statement, con);
			this.endTime = new Date();
        }
	}

	@Override
	public void endExportOnException() {
		close();
	}

	@Override
	public void export(BlockData blockData) throws Exception {
		List<ExportData> exportDatas = blockData.getDataList();
		if(exportDatas !=null && !exportDatas.isEmpty()){
			for(ExportData exportData : exportDatas){
				// Each row goes through the map overload, so breakpoint skipping and batching
				// apply per row.
				this.export(exportData.getData());
			}
		}
	}
	
	/**
	 * 创建插入语句
	 */
	private void createInsertSql(){
		// Gives e.g. insert into T (A,B) values (?,to_date(?,'yyyy-mm-dd')). Blob, Timestamp and
		// unformatted columns get a plain ?.
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append(dbTableTemplate.getTableName()).append(" (");
		tableName = dbTableTemplate.getTableName();
		for(int i=0;i<columns.size();i++){
			// Names are joined with commas, giving for example "(A,B)" for two columns.
			sb.append(dbTableTemplate.getColumns().get(i).getColumnName());
			if(i < columns.size()-1){
				sb.append(",");
			}
		}
		sb.append(") values (");
		for(int i=0;i<columns.size();i++){
			ColumnTemplate columnTemplate = columns.get(i);
			String fmt = columnTemplate.getFormat();
			if(StringUtil.isNotEmpty(fmt) && !fmt.equals("blob") && !fmt.equals("Timestamp")){
				sb.append("to_date(?,'").append(fmt).append("')");
			}else{
				sb.append("?");
			}
			if(i < columns.size()-1){
				sb.append(",");
			}
		}
		sb.append(")");
		insertSql = sb.toString();
	}


	// 用来存放数据的临时blob对象
	private Blob handleBlob(String value) throws Exception {
		// Uses the platform charset. A null value gives a null blob; a failed write is thrown.
		if (value == null) {
			return null;
		}
		Blob blob = null;
		try {
			blob = this.con.createBlob();
			// JDBC blob positions start at 1, so the value is written from the blob's beginning.
			OutputStream out = blob.setBinaryStream(1);
			out.write(value.getBytes());
			out.flush();
			out.close();
		} catch (Exception e) {
			throw new Exception("blob数据写入失败", e);
		}
		return blob;
	}
}
