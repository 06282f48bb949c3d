package cn.melmera.framework.warehouse.exporter;

import cn.melmera.framework.cache.Cacher;
import cn.melmera.framework.warehouse.BlockData;

import java.util.concurrent.Callable;

/**
 * 输出器,负责输出数据
 *   
 */
public interface Exporter extends Callable<ExportFuture> {

	/**
	 * 导出数据
	 * @param blockDatas 带有字段名称的数据信息
	 * @throws Exception
	 */
	public void export(BlockData blockDatas) throws Exception;
	
	/**
	 * 关闭输出器
	 */
	public void close();
	
	/**
	 * 当异常的时候输出器异常结束
	 */
	public void endExportOnException();
	
	/**
	 * 设置数据类型
	 * @param dataType
	 */
	public void setDataType(int dataType);
	
	/**
	 * 获取当前输出器的类型
	 * @return
	 */
	public int getType();
	
	/**
	 * 获取数据容器
	 * @return
	 */
	public Cacher<Integer,BlockData> getCacher() ;
	
	/**
	 * 返回当前导出ID
	 * @return
	 */
	public int getExportId();
}
