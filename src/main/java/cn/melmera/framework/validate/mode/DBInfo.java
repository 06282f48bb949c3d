/*
 * Holds a rule's own database source: connection URL, user, password, a query, its field names and
 * its parameter list. The constructor takes the first four from a positional list; sql, field
 * names and parameters can be replaced afterwards.
 */
package cn.melmera.framework.validate.mode;

import cn.melmera.framework.validate.datamgr.dao.DatabaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 规则数据源：规则自己指定的数据库连接、查询语句和字段
 * </p>
 */
public class DBInfo {

	private String url;
	private String user;
	private String password;
	private String sql;
	private String[] fileds;
	/**
	 * 查询参数
	 */
	private List<String> param = new ArrayList<String>();

	/**
	 * @param params
	 *            依次为url, user, password, sql
	 */
	public DBInfo(List<String> params) {
		// A list with fewer than four elements makes List.get throw IndexOutOfBoundsException;
		// elements past the fourth are ignored.
		this.url = params.get(0);
		this.user = params.get(1);
		this.password = params.get(2);
		this.sql = params.get(3);
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String[] getFileds() {
		return fileds;
	}

	public void setFileds(String[] fileds) {
		this.fileds = fileds;
	}

	public List<String> getParam() {
		return param;
	}

	public void setParam(List<String> param) {
		this.param = param;
	}

	/**
	 * 规则指定的是自己的数据库，不使用连接池
	 */
	public DatabaseAdapter.DatabaseType getDbType() {
		// Returns ORACLE whatever the URL holds.
		return DatabaseAdapter.DatabaseType.ORACLE;
	}
}
