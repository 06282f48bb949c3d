/*
 * Mutable holder for database connection settings, queue size, the multi-check flag and the cache
 * file directory used by the validation module. The five-argument constructor leaves dbPoolMax at
 * 0, which the getter turns into a value based on the CPU count. The cache path defaults to the
 * JVM's working directory.
 */
package cn.melmera.framework.validate.common;

/**
 * 数据核查参数配置类
 */
public final class Config {
    private String dbDriver;
    private String dbUserName;
    private String dbPassword;
    private String dbUrl;
    private int dbPoolMax;
    private int dataQueueMaxSize;
    /**
     * Defaults to true unless setMultCheck changes it.
     */
    private boolean isMultCheck = true;
    private String chaceFilePath = System.getProperty("user.dir");
    public Config(String dbDriver, String dbUserName, String dbPassword,
			String dbUrl, int dataQueueMaxSize) {
		super();
		this.dbDriver = dbDriver;
		this.dbUserName = dbUserName;
		this.dbPassword = dbPassword;
		this.dbUrl = dbUrl;
		this.dataQueueMaxSize = dataQueueMaxSize;
	}
    /**
     * Chains to the five-argument constructor and then sets the pool size, so every other field is
     * initialised the same way.
     */
    public Config(String dbDriver, String dbUserName, String dbPassword,
			String dbUrl, int dbPoolMax, int dataQueueMaxSize) {
    	this(dbDriver,dbUserName,dbPassword,dbUrl,dataQueueMaxSize);
    	this.dbPoolMax = dbPoolMax;
	}
	public String getDbDriver() {
		return dbDriver;
	}
	public void setDbDriver(String dbDriver) {
		this.dbDriver = dbDriver;
	}
	public String getDbUserName() {
		return dbUserName;
	}
	public void setDbUserName(String dbUserName) {
		this.dbUserName = dbUserName;
	}
	public String getDbPassword() {
		return dbPassword;
	}
	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}
	public String getDbUrl() {
		return dbUrl;
	}
	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}
	public int getDbPoolMax() {
		// 0 means "not set": on a machine with 4 available processors this returns 8.
		if (dbPoolMax==0){
			return Runtime.getRuntime().availableProcessors() * 2;
		}
		return dbPoolMax;
	}
	public void setDbPoolMax(int dbPoolMax) {
		this.dbPoolMax = dbPoolMax;
	}
	public int getDataQueueMaxSize() {
		return dataQueueMaxSize;
	}
	public void setDataQueueMaxSize(int dataQueueMaxSize) {
		this.dataQueueMaxSize = dataQueueMaxSize;
	}
	
	public boolean isMultCheck() {
		return isMultCheck;
	}
	public void setMultCheck(boolean isMultCheck) {
		this.isMultCheck = isMultCheck;
	}
	
	public String getChaceFilePath() {
		return chaceFilePath;
	}
	public void setChaceFilePath(String chaceFilePath) {
		this.chaceFilePath = chaceFilePath;
	}
	@Override
	public String toString() {
		// Leaves out the password, the multi-check flag and the cache path; dbPoolMax is printed
		// raw, so an unset pool shows 0 rather than the derived size.
		return new StringBuilder()
				.append("dbDriver=").append(dbDriver)
			    .append(",dbUserName=").append(dbUserName)
			    .append(",dbPoolMax=").append(dbPoolMax)
			    .append(",dbUrl=").append(dbUrl)
			    .append(",dataQueueMaxSize=").append(dataQueueMaxSize)
			    .toString();
	}
}
