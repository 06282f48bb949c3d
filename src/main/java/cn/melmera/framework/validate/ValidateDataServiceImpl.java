/*
 * Public entry point of the validation module. The constructor stores the given Config globally,
 * then loads the rules and starts the storage manager. The async methods hand data to the shared
 * AsyncValidateManager queue. The sync methods validate on the caller's thread through this
 * instance's ValidateDataProcess. Every method turns exceptions into a -1 result rather than
 * throwing.
 */
package cn.melmera.framework.validate;

import cn.melmera.framework.validate.common.Config;
import cn.melmera.framework.validate.common.ValidateConfig;
import cn.melmera.framework.validate.datamgr.StorageManager;
import cn.melmera.framework.validate.mode.ValidateData;
import cn.melmera.framework.validate.rule.RuleManager;
import cn.melmera.framework.validate.validate.AsyncValidateManager;
import cn.melmera.framework.validate.validate.ValidateDataProcess;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据核查服务对外接口类
 * 
 */
public class ValidateDataServiceImpl implements ValidateDataService{
	
	private static Logger log = LoggerFactory.getLogger(AsyncValidateManager.class);
	
	/**
	 * 规则是否已经加载
	 */
	private static volatile boolean isLoadRule = false;
	
	private final ValidateDataProcess validateDataProcess = new ValidateDataProcess();
	
	/**
	 * 多次初始化
	 * @param config
	 */
	public ValidateDataServiceImpl(Config config){
		// With a null config nothing is stored or initialised, so the module stays unloaded.
		if (null == config){
			log.error("传入数据核查模块配置文件为null！");
		    return;
		}
		log.debug("传入核查模块配置信息为："+config.toString());
		// Replaces the global config on every construction, even when the rules were already
		// loaded by an earlier instance.
		ValidateConfig.setConfig(config);
		this.init();
	}
	
	private void init(){
		log.info("开始初始化数据核查组件！");
		if (!isLoadRule){
		    try{
			    RuleManager.load();
			    StorageManager.getInstance().start();
			    isLoadRule = true;
		    }catch(Exception e){
		    	log.error("初始化数据核查模块异常!",e);
		    }
		}
		log.info("初始化数据核查组件结束！");
	}

	@Override
	public int asyncValidate(ValidateData data) {
		try{
			if (null==data){
				return -1;
			}
			// Returns whatever addData reports, so success values come from the manager rather
			// than a fixed 1.
			return AsyncValidateManager.getInstance().addData(data);
		}catch(Exception e){
			log.error("数据核查异常，异常信息为:",e);
			return -1;
		}
		
	}

	@Override
	public int asyncValidate(List<ValidateData> datas) {
		try{
			if (null==datas){
				return -1;
			}
			return AsyncValidateManager.getInstance().addData(datas);
		}catch(Exception e){
			log.error("数据核查异常，异常信息为:",e);
			return -1;
		}
	}

	@Override
	public int syncValidate(List<ValidateData> datas) {
		// Stops at the first failing item and returns -1; items before it have already been
		// validated. An empty list returns 1.
		for (ValidateData validateData : datas){
			try{
				validateDataProcess.validate(validateData);	
		    }catch(Exception e){
			    log.error("数据核查异常，异常信息为:",e);
			    return -1;
		    }
		}
		return 1;
	}

	@Override
	public int syncValidate(ValidateData data) {
	    try{
		    validateDataProcess.validate(data);
		    return 1;
	    }catch(Exception e){
		    log.error("数据核查异常，异常信息为:",e);
		    return -1;
	    }
	}

}
