/*
 * Backs DatabaseAdapter with plain DriverManager connections, opening a new physical connection on
 * every call after Class.forName loads the driver class. The no-argument form takes the driver
 * from ValidateConfig, while the three-argument form always uses the fixed DRIVER name.
 */
package cn.melmera.framework.validate.datamgr.dao;

import cn.melmera.framework.validate.common.ValidateConfig;

import java.sql.Connection;
import java.sql.DriverManager;

public class OracleDatabase extends DatabaseAdapter {

	private static final String DRIVER = "oracle.jdbc.driver.OracleDriver";

	@Override
	public Connection getConnection() throws Exception {
		return getConnection(ValidateConfig.getDbDriver(), ValidateConfig.getDbUrl(), ValidateConfig.getDbUserName(), ValidateConfig.getDbPassword());
	}

	@Override
	public Connection getConnection(String driver, String url, String username, String password) throws Exception {
		Class.forName(driver);
		return DriverManager.getConnection(url, username, password);
	}

	/**
	 * 获取连接
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	@Override
	public Connection getConnection(String url, String username, String password) throws Exception {
		return getConnection(DRIVER, url, username, password);
	}

}
