/*
 * Builds one exporter per export template when constructed and, when the thread runs, executes
 * them all in parallel on a fixed pool sized to the exporter count. The constructor fills the
 * exporter list and a per-data-type count, and run reads that list to size the pool and submit
 * tasks. Results are gathered through a completion service in the order tasks finish, their
 * reports are logged, and then the pool is shut down. Other components can raise a failure flag
 * through a synchronized setter.
 */
package cn.melmera.framework.warehouse.repository;

import cn.melmera.framework.warehouse.ExporterArgs;
import cn.melmera.framework.warehouse.exporter.ExportFuture;
import cn.melmera.framework.warehouse.exporter.Exporter;
import cn.melmera.framework.warehouse.exporter.ExporterFactory;
import cn.melmera.framework.warehouse.exporter.ExporterReport;
import cn.melmera.framework.warehouse.template.ExportTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 采集数据的输出器启动线程
 */
public class ExporterLauncher extends Thread {
    /** 输出器参数 */
    private ExporterArgs exporterArgs;
    
    /** 线程池 */
    private ExecutorService es;
    
    /** 线程完成服务 */
    private CompletionService<ExportFuture> cs;
    
    /** 采集数据的输出器 */
    private List<Exporter> exporters = new ArrayList<Exporter>();
    
    /** 存储数据类型线程个数映射 */
    Map<Integer, Integer> dataThreadCounter = new HashMap<Integer, Integer>();

    /** 输出器异常标识 */
    protected boolean exceptionFlag = false;

    /** 日志记录器 */
    private static final Logger LOGGER = LoggerFactory.getLogger(ExporterLauncher.class);

    public ExporterLauncher(ExporterArgs exporterArgs) {
        this.exporterArgs = exporterArgs;
        // Filling the exporters here means the list and dataThreadCounter are complete before
        // start() can invoke run.
        createExporters();
    }
    
    /**
     * 通知输出器异常
     */
    public synchronized void notifyException() {
        // Only sets the flag; nothing in this class clears it, so once raised it stays true.
        exceptionFlag = true;
    }

    /**
     * 按输出模板创建输出器，并统计每种数据类型的输出器个数
     */
    void createExporters() {
        for (ExportTemplate exportTempate : exporterArgs.getExportTemples()) {
            Integer dataType = exportTempate.getDataType();
            // A null result means no exporter for this template; it is skipped and not counted.
            Exporter exporter = ExporterFactory.createExporter(exportTempate, exporterArgs);
            if (exporter != null) {
                exporter.setDataType(dataType);
                exporters.add(exporter);
                // Counts exporters per data type, e.g. templates with types 1, 1, 2 give {1=2,
                // 2=1}.
                Integer dataExporterNum = dataThreadCounter.get(dataType);
                if (dataExporterNum == null) {
                    dataThreadCounter.put(dataType, 1);
                } else {
                    dataThreadCounter.put(dataType, dataExporterNum + 1);
                }
            }
        }
    }

    /** 线程执行逻辑 */
    @Override
    public void run() {
        int exporterNum = exporters.size();
        // One thread per exporter lets all of them run at once; with no exporters the size is 0
        // and newFixedThreadPool throws IllegalArgumentException before any task is submitted.
        es = Executors.newFixedThreadPool(exporterNum);
        cs = new ExecutorCompletionService<ExportFuture>(es);
        LOGGER.debug("ExporterLauncher\u7ebf\u7a0b\u6c60\u521b\u5efa\u3002");

        // 提交输出器任务，每个任务占用线程池中的一个线程
        for (int i = 0; i < exporterNum; i++) {
            cs.submit(exporters.get(i));
        }

        // 收集线程执行的返回值
        List<ExporterReport> exportReports = new ArrayList<ExporterReport>();
        for (int i = 0; i < exporterNum; i++) {
            try {
                // take blocks until the next task finishes, in completion order rather than
                // submission order; one take per submission waits for each task in turn.
                Future<ExportFuture> exportFuture = cs.take();
                if (exportFuture != null) {
                    exportReports.add(exportFuture.get().getExportReport());
                }
            } catch (InterruptedException e) {
                LOGGER.error("\u8f93\u51fa\u5668\u7ebf\u7a0b\u4e2d\u65ad!", e);
            } catch (ExecutionException e) {
                LOGGER.error("\u7ebf\u7a0b\u8fd4\u56de\u7ed3\u679c\u5904\u7406\u5f02\u5e38!", e);
            }
        }

        // 输出完成后的处理
        afterExport(exportReports);
        shutdown();

    }

    /**
     * 输出完成后的处理，记录各输出器的报告
     * @param exportReports 处理报告
     */
    private void afterExport(List<ExporterReport> exportReports) {
        String errorMsg = null;
        for (ExporterReport exportReport : exportReports) {
            LOGGER.debug("exportReport=" + exportReport);
            // Keeps only the first non-null cause met in report order.
            if (exportReport.getCause() != null && errorMsg == null) {
                errorMsg = exportReport.getCause();
            }
        }
    }

    /** 获取输出器 */
    public List<Exporter> getExporters() {
        // Returns the live list, so changes made by a caller affect the exporters that run.
        return exporters;
    }

    /** 关闭线程池 */
    void shutdown() {
        if (es != null) {
            // Stops new submissions without waiting for running tasks; es is still null if run
            // never executed.
            es.shutdown();
            LOGGER.debug("ExporterLauncher\u7ebf\u7a0b\u6c60\u5173\u95ed\u3002");
        }
    }

}
