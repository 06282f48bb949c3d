package cn.melmera.framework.warehouse;

/**
 * <pre>
 * 导出接口，提供导出的各种服务
 * </pre>
 */
public interface WareHouse{
	
	/**
	 * <pre>
	 * warehous做好准备，generator应该通过这个方法获取一下准备情况
	 * </pre>
	 * @param exportArgs 
	 * @return boolean
	 */
	public boolean ready(Long exportArgs);
	
	/**
	 * <pre>
	 * 告知数据仓库，数据仓库可以通过这个信息做一些准备事情。
	 * </pre>
	 * @param batchId BatchId
	 */
	public void applyNotice(Long batchId);
	
	/**
	 * <pre>
	 * 告知生产线关闭，生产线来临后，可以关闭生产线
	 * </pre>
	 * @param batchId BatchId
	 */
	public void shutdownNotice(Long batchId);
	
	/**
	 * <pre>
	 * 提交申请使用仓库，返回系统的申请成功对象：同时如果需要必要信息时，跟据template的内容去部分其下的字段，分析特定的需求，比如如果是oracle，
	 *  则需要依赖底层的模板，针对oracle的模板对象，wareHousez获取到数据库的表字段属性，封装返回给调用者等
	 * </pre>
	 * @param exportArgs ExporterArgs
	 * @return long
	 */
	public long apply(ExporterArgs exportArgs);
	
	/**
	 * <pre>
	 * 告知数据块导出，WareHouse会根据数据块结合模板进行数据块存入
	 * </pre>
	 * @param applyId long
	 * @param blockData ExportData
	 * @return int
	 */
	public int transport(long applyId,ExportData blockData);
	
	/**
	 * <pre>
	 * 提交间隔，表示数据块已经处理完成
	 * </pre>
	 * @param applyId long
	 * @param ishandle boolean
	 */
	public void commit(long applyId,boolean ishandle);
	
	/**
	 * <pre>
	 * 通知数据库回滚
	 * </pre>
	 * @param applyId long
	 */
	public void rollBack(long applyId);
	
	/**
	 * <pre>
	 * 获取分析的报表，通知系统各种情况等
	 * </pre>
	 * @param applyId long
	 * @return WarehouseReport
	 */
	public WarehouseReport getReport(long applyId);
	
	/**
	 * <pre>
	 * 关闭已经申请的仓库资源
	 * </pre>
	 * @param applyId long
	 */
	public void close(long applyId);
	
	/**
	 * <pre>
	 * 关闭整个数据仓库系统
	 * </pre>
	 */
	public void shutdown();
}
