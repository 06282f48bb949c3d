/*
 * Holds one process-wide c3p0 connection pool and hands out connections from it. The first
 * getInstance call, with or without explicit settings, builds the single instance under a class
 * lock; its constructor creates the data source and configures it, taking settings from
 * ValidateConfig when none are given. Later calls return that instance and ignore their arguments,
 * so the first caller's driver, URL and credentials apply to every later connection.
 */
package cn.melmera.framework.validate.datamgr.dao;

import cn.melmera.framework.validate.common.ValidateConfig;
import cn.melmera.framework.validate.common.ValidateException;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.SQLException;

public final class DBPool {
	private static volatile DBPool instance;

	/**
	 * Static rather than per instance; it is assigned only inside a constructor, which
	 * createNewDBPool runs at most once.
	 */
	private static ComboPooledDataSource dataSource;

	private DBPool() throws ValidateException {
		dataSource = new ComboPooledDataSource();
		init();
	}

	private DBPool(String driver, String url, String username, String password) throws ValidateException {
		dataSource = new ComboPooledDataSource();
		init(driver, url, username, password);
	}

	/**
	 * 功能描述：获取连接池单实例
	 * 
	 * @return
	 */
	public static DBPool getInstance() throws ValidateException {
		// The unsynchronised check skips the lock once the pool exists. createNewDBPool checks
		// again under the lock so that only one pool is built; instance is volatile, so a pool
		// seen here is fully built.
		if (instance == null) {
			createNewDBPool();
		}
		return instance;
	}

	/**
	 * 功能描述：加锁进行初使化
	 * 
	 * @throws ValidateException
	 */
	private static synchronized void createNewDBPool() throws ValidateException {
		if (instance == null) {
			instance = new DBPool();
		}
	}

	/**
	 * 功能描述：加锁进行初使化
	 * 
	 * @throws ValidateException
	 */
	private static synchronized void createNewDBPool(String driver, String url, String username, String password) throws ValidateException {
		if (instance == null) {
			instance = new DBPool(driver, url, username, password);
		}
	}

	/**
	 * Settings passed here only matter if no pool exists yet; if the no-argument getInstance ran
	 * first, these arguments are dropped and the existing pool is returned.
	 */
	public static DBPool getInstance(String driver, String url, String username, String password) throws ValidateException {
		if (instance == null) {
			createNewDBPool(driver, url, username, password);
		}
		return instance;
	}

	/**
	 * 功能描述：获取数据库连接
	 * 
	 * @return
	 */
	public Connection getConnection() throws ValidateException {
		try {
			return dataSource.getConnection();
		} catch (SQLException e) {
			// Any SQLException from the pool, such as a checkout whose acquisition retries all
			// failed, is rethrown as ValidateException with the cause kept.
			throw new ValidateException("获取数据库连接失败！", e);
		}
	}

	private void init() throws ValidateException {
		init(ValidateConfig.getDbDriver(), ValidateConfig.getDbUrl(), ValidateConfig.getDbUserName(), ValidateConfig.getDbPassword());
	}

	/**
	 * 功能描述：初使化数据源
	 * 
	 * @throws ValidateException
	 */
	private void init(String driver, String url, String username, String password) throws ValidateException {
		// With 30 attempts 1000 ms apart, a failing acquisition keeps retrying for about 30
		// seconds, and with a checkout timeout of 0 a caller of getConnection waits with no limit.
		try {
			dataSource.setDriverClass(driver);
			dataSource.setJdbcUrl(url);
			dataSource.setUser(username);
			dataSource.setPassword(password);
			// 增长的连接数
			dataSource.setAcquireIncrement(3);
			// 获取连接失败时重试的次数
			dataSource.setAcquireRetryAttempts(30);
			// 两次连接之间的间隔
			dataSource.setAcquireRetryDelay(1000);
			// With autoCommitOnClose false, c3p0 rolls back uncommitted work when a connection
			// goes back to the pool, so callers must commit before closing.
			dataSource.setAutoCommitOnClose(false);
			// 为自我恢复而关闭并重新尝试获取连接，如果再次尝试失败了，返回一个未解决的异常.若为false 获取失败仅返回一个异常
			dataSource.setBreakAfterAcquireFailure(false);
			// 缺省为0 ，单位为毫秒
			dataSource.setCheckoutTimeout(0);
			// Idle时间查看空闲的连接，缺省为0，就是对空闲的连接不进行测试。
			dataSource.setIdleConnectionTestPeriod(0);
			// 初始化连接池中的连接
			dataSource.setInitialPoolSize(10);
			// 连接的最大空闲时间，连接空闲时间大于此属性，则此连接会被Drop，为0则不进行丢弃
			dataSource.setMaxIdleTime(0);
			// 连接池中保留的最大连接连接,配置文件中指定
			dataSource.setMaxPoolSize(ValidateConfig.getDbPoolMax());
			// 连接池中所有连接最多创建的语句数(最初创建未关闭的语句不被计算在其中，语句被关闭将降低此有效连接未关闭语句的计数。)，为0时则不限制
			dataSource.setMaxStatements(0);
			// 每个连接的最多语句数，为0时则不限制
			dataSource.setMaxStatementsPerConnection(0);
			// 执行Jdbc
			// 所有操作的线程数，这些线程是共用的。当执行的线程不够时，从其他连接的池中拿一个相应的进行执行，这个线程不够将会阻塞
			dataSource.setNumHelperThreads(3);
			dataSource.setPropertyCycle(300);
		} catch (PropertyVetoException e) {
			throw new ValidateException("初始化数据库连接池失败！", e);
		}
	}
}
