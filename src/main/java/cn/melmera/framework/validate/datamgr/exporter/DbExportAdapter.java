/*
 * Routes a list of validation records to database exporters keyed by print type, then flushes
 * them. Each call builds new exporters in a HashMap from print-type value to exporter list and
 * queues every record on the list for its print type. For an end-marker record it also queues the
 * cached detail rows for the detail table and the end record for the file-stat table, then clears
 * that cache entry. Only after all records are queued does executeBatch run on the exporters, list
 * by list.
 */
package cn.melmera.framework.validate.datamgr.exporter;

import cn.melmera.framework.validate.common.PrintDBType;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.datamgr.DetailTableDataCache;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库文件适配器
 *
 */
public class DbExportAdapter {

    /**
     * 批量入库或文件，同时入库或文件
     *
     * @param validateDataPOs 校验数据
     * @throws Exception 异常
     */
    public void executeBatch(List<ValidateDataPO> validateDataPOs) throws Exception {
        // 初始化Exporter的Map
        Map<Integer, List<Exporter>> exporters = this.initExporter();
        // 将数据加入到对应的Exporter
        this.addAllDataToExporters(exporters, validateDataPOs);
        // 批量执行入库
        for (Map.Entry<Integer, List<Exporter>> entry : exporters.entrySet()) {
            // The combined print types hold the same exporter objects as the single-table entries,
            // so a shared exporter has executeBatch called once for each list it is in, in HashMap
            // iteration order.
            List<Exporter> listExporters = entry.getValue();
            for (Exporter exporter : listExporters) {
                // An exception here ends the loop, so the exporters not yet reached are never
                // flushed.
                exporter.executeBatch();
            }
        }
    }

    /**
     * 初始化对应的Exporter
     *
     * @return Map<Integer, List<Exporter>>
     * @throws Exception 异常
     */
    private Map<Integer, List<Exporter>> initExporter() throws Exception {
        // 初始化数据库文件Exporter
        Map<Integer, List<Exporter>> map = new HashMap<Integer, List<Exporter>>();
        // Order matters: the result and temp entries must exist before the combined entries copy
        // them, because addAll on the null that map.get returns for a missing key throws
        // NullPointerException.
        getResultTableExporter(map);
        getTempTableExporter(map);
        getRsDetailTableExporter(map);
        getAllExporter(map);
        getDetailTableExporter(map);
        getFileStatTableExporter(map);
        return map;
    }

    /**
     * 结果入库操作
     *
     * @param map Map<Integer, List<Exporter>>
     * @throws Exception 异常
     */
    private void getResultTableExporter(Map<Integer, List<Exporter>> map) throws Exception {
        Exporter resultTableDBExporter = new ResultTableDBExporter();
        List<Exporter> resultTableDBExporterList = new ArrayList<Exporter>();
        resultTableDBExporterList.add(resultTableDBExporter);

        map.put(PrintDBType.RESULT_TABLE.getValue(), resultTableDBExporterList);
    }

    /**
     * 临时表入库操作
     *
     * @param map Map<Integer, List<Exporter>>
     * @throws Exception 异常
     */
    private void getTempTableExporter(Map<Integer, List<Exporter>> map) throws Exception {
        Exporter tempTableDBExporter = new TempTableDBExporter();
        List<Exporter> tempTableDBExporterList = new ArrayList<Exporter>();
        tempTableDBExporterList.add(tempTableDBExporter);

        map.put(PrintDBType.TEMP_TALBE.getValue(), tempTableDBExporterList);
    }

    /**
     * 结果入库和基础明细表入库
     *
     * @param map Map<Integer, List<Exporter>>
     */
    private void getRsDetailTableExporter(Map<Integer, List<Exporter>> map) {
        List<Exporter> resultTableDBExporterList = new ArrayList<Exporter>();

        // Copies the references, not the exporters, so a record of this type lands in the same
        // queue as a plain result-table record.
        resultTableDBExporterList.addAll(map.get(PrintDBType.RESULT_TABLE.getValue()));

        map.put(PrintDBType.RS_DETATL_TALBE.getValue(), resultTableDBExporterList);
    }

    /**
     * 所有表入库
     *
     * @param map Map<Integer, List<Exporter>>
     */
    private void getAllExporter(Map<Integer, List<Exporter>> map) {
        List<Exporter> resultTableDBExporterList = new ArrayList<Exporter>();

        // Result exporter first, then temp, so a record of the all-tables type is queued on both
        // shared exporters.
        resultTableDBExporterList.addAll(map.get(PrintDBType.RESULT_TABLE.getValue()));
        resultTableDBExporterList.addAll(map.get(PrintDBType.TEMP_TALBE.getValue()));

        map.put(PrintDBType.ALL_TALBE.getValue(), resultTableDBExporterList);
    }

    /**
     * 基础明细表入库
     *
     * @param map Map<Integer, List<Exporter>>
     * @throws Exception 异常
     */
    private void getDetailTableExporter(Map<Integer, List<Exporter>> map) throws Exception {
        Exporter detailTableDBExporter = new DetailTableDBExporter();
        List<Exporter> detailTableDBExporterList = new ArrayList<Exporter>();
        detailTableDBExporterList.add(detailTableDBExporter);

        map.put(PrintDBType.DETAIL_TALBE.getValue(), detailTableDBExporterList);
    }

    /**
     * 文件统计表入库
     *
     * @param map Map<Integer, List<Exporter>>
     * @throws Exception 异常
     */
    private void getFileStatTableExporter(Map<Integer, List<Exporter>> map) throws Exception {
        Exporter fileStatTableDBExporter = new FileStatTableDBExporter();
        List<Exporter> fileStatTableDBExporterList = new ArrayList<Exporter>();
        fileStatTableDBExporterList.add(fileStatTableDBExporter);

        map.put(PrintDBType.FILE_STAT_TABLE.getValue(), fileStatTableDBExporterList);
    }

    /**
     * 检查是否是结束符，并将数据添加到Exporter队列中
     *
     * @param map            Map<Integer, List<Exporter>>
     * @param validateDataPO 详细结果集
     * @throws Exception 异常
     */
    private void addDetailDataToExporter(Map<Integer, List<Exporter>> map, ValidateDataPO validateDataPO)
            throws Exception {
        // 结束符
        if (validateDataPO.isEnd()) {
            // 将缓存中的明细数据加入基础明细表Exporter
            this.getDetailTableInsertSql(map, validateDataPO);
            // 添加文件状态
            this.addDataToExporter(PrintDBType.FILE_STAT_TABLE.getValue(), map, validateDataPO);
            // 清楚缓存数据
            this.cleanCache(validateDataPO);
        }
    }

    /**
     * 从缓存中取出明细数据，设置总数和无效数后加入基础明细表Exporter
     *
     * @param map            Map<Integer, List<Exporter>>
     * @param validateDataPO 详细结果集
     * @throws ValidateException 异常
     */
    private void getDetailTableInsertSql(Map<Integer, List<Exporter>> map, ValidateDataPO validateDataPO)
            throws ValidateException {
        // The end record is the lookup for its cached detail rows; each row's total and invalid
        // counts are filled from the cache under that row's own key before the row is queued for
        // the detail table.
        List<ValidateDataPO> list = DetailTableDataCache.findAllData(validateDataPO);
        for (ValidateDataPO detailData : list) {
            String key = DetailTableDataCache.getKey(detailData);
            detailData.setTotalNum(DetailTableDataCache.getTotalNum(key));
            detailData.setInvalidateNum(DetailTableDataCache.getInvalidateNum(key));
            this.addDataToExporter(PrintDBType.DETAIL_TALBE.getValue(), map, detailData);
        }

    }

    /**
     * 清楚缓存数据
     *
     * @param validateDataPO 详细结果集
     */
    private void cleanCache(ValidateDataPO validateDataPO) {
        // Runs after the detail rows have been queued, because clearing first would lose the rows
        // and their counts; the key comes from the end record.
        DetailTableDataCache.clean(DetailTableDataCache.getKey(validateDataPO));
    }

    /**
     * 将数据添加到对应的Exporter中
     *
     * @param exporters       Map<Integer, List<Exporter>>
     * @param validateDataPOs 校验数据
     * @throws ValidateException 异常
     */
    private void addAllDataToExporters(Map<Integer, List<Exporter>> exporters,
                                       List<ValidateDataPO> validateDataPOs) throws ValidateException {
        // Records are handled in list order, so an end marker takes the cache as it stands at that
        // point; any failure, including a print type with no exporter, is rethrown as
        // ValidateException before any exporter is flushed.
        for (ValidateDataPO validateDataPO : validateDataPOs) {
            try {
                // 将数据加入到对应的Exporter
                this.addDataToExporter(exporters, validateDataPO);
                // 检查是否是结束符，并将数据添加到Exporter队列中
                this.addDetailDataToExporter(exporters, validateDataPO);
            } catch (Exception e) {
                throw new ValidateException(e);
            }
        }
    }

    /**
     * 将数据加入到对应的Exporter
     *
     * @param exporters      Map<Integer, List<Exporter>>
     * @param validateDataPO 校验数据
     */
    private void addDataToExporter(Map<Integer, List<Exporter>> exporters, ValidateDataPO validateDataPO) {
        // A print type missing from the map yields null here, and the loop then throws
        // NullPointerException.
        List<Exporter> listExports = exporters.get(validateDataPO.getPrintType());
        for (Exporter exporter : listExports) {
            exporter.addData(validateDataPO);
        }
    }

    /**
     * 将数据加入到对应的Exporter
     *
     * @param exporterKey    Exporter的键
     * @param exporters      Map<Integer, List<Exporter>>
     * @param validateDataPO 校验数据
     */
    private void addDataToExporter(Integer exporterKey, Map<Integer, List<Exporter>> exporters,
                                   ValidateDataPO validateDataPO) {
        // Works like the overload above but takes the key directly; it is used for the detail and
        // file-stat tables instead of the record's own print type.
        List<Exporter> listExports = exporters.get(exporterKey);
        for (Exporter exporter : listExports) {
            exporter.addData(validateDataPO);
        }
    }
}
