package cn.melmera.framework.validate;

import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateData;

/**
 * 文件完成后处理接口
 */
public interface FileEndProcess {
    /**
     * 文件完成后处理接口
     * @param fileName
     * @param validateData
     * @throws ValidateException
     */
    public void process(String fileName,ValidateData validateData) throws ValidateException;
}
