/*
 * Export template for file output that adds an ordered list of field templates to the shared
 * export settings, filled by the template resolver in the order the fields appear.
 */
package cn.melmera.framework.warehouse.template.file;

import cn.melmera.framework.warehouse.template.ExportTemplate;

import java.util.List;

/**
 * 文件输出模板
 *
 * 
 */
public class FileExportTemplate extends ExportTemplate {
    /**
     * 输出字段列表
     */
    private List<FieldTemplate> exportFileds;

    public List<FieldTemplate> getExportFileds() {
        return exportFileds;
    }

    public void setExportFileds(List<FieldTemplate> exportFileds) {
        this.exportFileds = exportFileds;
    }

    public void addFieldTemplate(FieldTemplate fieldTemplate) {
        // Appends to the list passed to setExportFileds, so that setter must be called first; with
        // no list set this throws NullPointerException.
        this.exportFileds.add(fieldTemplate);
    }
}
