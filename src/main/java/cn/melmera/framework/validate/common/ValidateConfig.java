/*
 * Static access point to the single Config given to setConfig, adding fallbacks for unset values.
 * setConfig must run first; any getter before that throws NullPointerException on the null config.
 */
package cn.melmera.framework.validate.common;

/**
 * 数据核查参数配置类
 */
public final class ValidateConfig {
    private ValidateConfig(){
    	
    }
    
    private static Config config;
    
    public static void setConfig(Config dbConfig){
    	ValidateConfig.config = dbConfig;
    }
    
    public static String getDbDriver() {
    	return config.getDbDriver();
	}
    
    public static String getDbUserName() {
    	return config.getDbUserName();
	}
    public static String getDbPassword() {
    	return config.getDbPassword();
	}
    
    public static String getDbUrl() {
    	return config.getDbUrl();
	}
	public static int getDbPoolMax() {
		// Example: with 4 available processors an unset pool size gives 8.
		if (config.getDbPoolMax()==0){
			return Runtime.getRuntime().availableProcessors() * 2;
		}
		return config.getDbPoolMax();
	}
	public static int getDataQueueMaxSize() {
		// Zero or any negative size, including -1, falls back to 50000 entries.
		if(config.getDataQueueMaxSize()<=0){
			return 50000;
		}
		return config.getDataQueueMaxSize();
	}
	public static boolean isMultCheck() {
		return config.isMultCheck();
	}
	
	public static String getCacheFilePath() {
		String path = config.getChaceFilePath();
		// A null path falls back to the JVM's working directory.
		if (null==path){
			return System.getProperty("user.dir");
		}
		return path;
	}
	
}
