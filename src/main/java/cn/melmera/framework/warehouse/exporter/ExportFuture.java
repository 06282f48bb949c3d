/*
 * Plain holder for the ExporterReport that an Exporter returns as its Callable result.
 */
package cn.melmera.framework.warehouse.exporter;

public class ExportFuture{
	private ExporterReport exportReport;

	public ExporterReport getExportReport() {
		return exportReport;
	}

	public void setExportReport(ExporterReport exportReport) {
		this.exportReport = exportReport;
	}
}
