/*
 * Picks an Exporter from the template's export type. JDBC templates get an OracleJdbcExporter and
 * file templates get a MapBufferedFileExporter. GreenPlum and MySQL types throw
 * UnsupportedOperationException. Any other type returns null, so callers must check the result.
 */
package cn.melmera.framework.warehouse.exporter;

import cn.melmera.framework.warehouse.ExporterArgs;
import cn.melmera.framework.warehouse.template.ExportTemplate;
import cn.melmera.framework.warehouse.template.ExportTypes;
import cn.melmera.framework.warehouse.template.db.DatabaseTableTemplate;
import cn.melmera.framework.warehouse.template.file.FileExportTemplate;

public class ExporterFactory{
	
	/**
	 * 创建输出器
	 * @param exportTemplate
	 * @param exporterArgs
	 * 
	 * @return
	 */
	public static Exporter createExporter(ExportTemplate exportTemplate,ExporterArgs exporterArgs){
		
		//判断jdbc方式入库
		if(ExportTypes.JDBC == exportTemplate.getExportType()){
			// The cast assumes every JDBC-typed template is a DatabaseTableTemplate; any other
			// class throws ClassCastException here.
			DatabaseTableTemplate dbTableTemplate = (DatabaseTableTemplate) exportTemplate;
			return new OracleJdbcExporter(dbTableTemplate,exporterArgs);
		}
		//GreenPlum方式入库暂不支持
		if(ExportTypes.GREENPLUM == exportTemplate.getExportType()){
			throw new UnsupportedOperationException("暂不支持GreenPlum方式入库");
		}
		//GreenPlum方式入库暂不支持
		if(ExportTypes.MYSQL == exportTemplate.getExportType()){
			throw new UnsupportedOperationException("暂不支持GreenPlum方式入库");
		}
		//判断文件输出
		if(ExportTypes.FILE == exportTemplate.getExportType()){
			FileExportTemplate fileExportTempate = (FileExportTemplate) exportTemplate;
			return new MapBufferedFileExporter(fileExportTempate,exporterArgs);
		}
		// Null is the only signal that the export type matched no branch; no exporter is created.
		return null;
	}
}
