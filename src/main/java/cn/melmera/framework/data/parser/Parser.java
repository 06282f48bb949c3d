package cn.melmera.framework.data.parser;

import cn.melmera.framework.data.accessor.AccessResult;
import cn.melmera.framework.warehouse.ExportData;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * 说明：解析器接口
 * <p>
 * 
 */
public interface Parser {
	
	/**
	 * beforeParse, parse and the record methods are separate calls; this interface does not
	 * enforce any order between them.
	 */
	void beforeParse();
    /**
     * 解析
     * 
     * @param accessResults
     * @throws Exception
     * @exception
     */
	void parse(AccessResult accessResults) throws Exception;
    /**
     * 是否有下一条记录
     * 
     * @return
     */
	boolean hasNextRecord() throws Exception;
    /**
     * 获取下一条记录
     * 
     * @return
     * @throws Exception
     * @exception
     */
	ExportData nextRecord() throws Exception;
    /**
     * 获取所有记录
     * 
     * @return
     */
	List<ExportData> getAllRecords();
    /**
     * 关闭记录
     */
	void close();
	
	ParserReport getReport();
    /**
     * 获取当前记录的日期
     * 
     * @param exportData
     * @return
     */
	Date getDataTime(ExportData exportData);
    /**
     * 
     * 获取当前解析的数据时间(数据创建时间,非入库时间)
     * 
     * @return
     */
	Date getCurrentDataTime();
    
    void after();
    
    /**
     * The method is spelled destory, so implementations must override it under exactly that name.
     */
    void destory();
}
