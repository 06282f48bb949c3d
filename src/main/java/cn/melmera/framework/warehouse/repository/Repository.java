package cn.melmera.framework.warehouse.repository;

import cn.melmera.framework.warehouse.ExportData;
import cn.melmera.framework.warehouse.WarehouseReport;

/**
 * 数据仓库是存放数据的容器<br>
 * <br>
 * 每个仓库具有唯一性的Id号<br>
 */
public interface Repository {
    /**
     * @return 仓库Id号
     */
    public long getReposId();

    /**
     * 批量传输数据
     * 
     * @param datas 数据集合
     * @return 提交数据行数
     */
    public int transport(ExportData[] datas);

    /**
     * 传输数据
     * 
     * @param data 数据
     * @return 提交数据行数
     */
    public int transport(ExportData data);

    /**
     * 提交数据
     * 
     * @param all
     *            是否提交全部数据
     */
    public void commit(boolean all);

    /**
     * 获取任务执行报告
     * 
     * @return 任务执行报告
     */
    public WarehouseReport getReport();

}
