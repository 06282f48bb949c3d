package cn.melmera.framework.validate;

import cn.melmera.framework.validate.mode.ValidateData;

import java.util.List;

/**
 * 数据核查服务
 * 对外的数据核查接口定义
 *
 */

public interface ValidateDataService {
    /**
     * 异步多条数据核查
     * @param datas
     * @return  -1 表示失败；1表示成功
     */
	public int asyncValidate(List<ValidateData> datas);
	
	/**
	 * 异步单条数据核查
	 * @param data
	 * @return  -1 表示失败；1表示成功
	 */
    public int asyncValidate(ValidateData data);
    
    /**
     * 同步多条数据核查
     * @param datas
     * @return  -1 表示失败；1表示成功
     */
    public int syncValidate(List<ValidateData> datas);
    
    /**
     * 同步单条数据核查
     * @param data
     * @return  -1 表示失败；1表示成功
     */
    public int syncValidate(ValidateData data);
    
}
