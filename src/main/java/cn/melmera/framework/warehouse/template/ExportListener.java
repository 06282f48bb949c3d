package cn.melmera.framework.warehouse.template;

import cn.melmera.framework.warehouse.AdditiveInfo;

/**
 * 导出监听者,慎用该接口
 * 
 * 
 */
public interface ExportListener {
    /**
     * 开始批量导出逻辑
     */
    public void onBatchExport();

    /**
     * 导出结束
     */
    public void onExported();

    /**
     * 设置附加对象
     * 
     * @param additiveInfo
     *            附加对象
     */
    public void setAdditiveInfo(AdditiveInfo additiveInfo);

}
