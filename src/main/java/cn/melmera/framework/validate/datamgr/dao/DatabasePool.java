/*
 * Backs DatabaseAdapter with the shared DBPool, so each call borrows a pooled connection and
 * closing returns it. The argument-taking variants only shape the pool if they build it first, and
 * the three-argument form supplies the configured driver.
 */
package cn.melmera.framework.validate.datamgr.dao;

import cn.melmera.framework.validate.common.ValidateConfig;

import java.sql.Connection;

/**
 * <Strong>功能描述：数据库连接池工具类</Strong><br/>
 */
public class DatabasePool extends DatabaseAdapter {

	@Override
	public Connection getConnection() throws Exception {
		return DBPool.getInstance().getConnection();
	}

	@Override
	public Connection getConnection(String driver, String url, String username, String password) throws Exception {
		return DBPool.getInstance(driver, url, username, password).getConnection();
	}

	@Override
	public Connection getConnection(String url, String username, String password) throws Exception {
		return DBPool.getInstance(ValidateConfig.getDbDriver(), url, username, password).getConnection();
	}

}
