/*
 * Bundles the arguments for an export: a list of export templates, an export listener, and an
 * AdditiveInfo carrying extra data such as the data time. Fields start null and are set and read
 * through plain accessors, without copying or validation.
 */
package cn.melmera.framework.warehouse;

import cn.melmera.framework.warehouse.template.ExportListener;
import cn.melmera.framework.warehouse.template.ExportTemplate;

import java.util.List;

/**
 * <pre>
 * 导出的参数
 * </pre>
 */
public class ExporterArgs {

	/**模板对象列表*/
	private List<ExportTemplate> exportTemples;
	/**导出监听器*/
	private ExportListener exportListener;
	/**附加信息，dataTime*/
	private AdditiveInfo additiveInfo;
	

	public List<ExportTemplate> getExportTemples() {
		return exportTemples;
	}
	public void setExportTemples(List<ExportTemplate> exportTemples) {
		this.exportTemples = exportTemples;
	}
	public ExportListener getExportListener() {
		return exportListener;
	}
	public void setExportListener(ExportListener exportListener) {
		this.exportListener = exportListener;
	}
	public AdditiveInfo getAdditiveInfo() {
		return additiveInfo;
	}
	public void setAdditiveInfo(AdditiveInfo additiveInfo) {
		this.additiveInfo = additiveInfo;
	}
}
