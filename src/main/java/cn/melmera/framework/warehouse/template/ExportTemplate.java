/*
 * Plain settings object for one configured export: numeric identifiers for the template and its
 * export type, an on/off switch, a data type, the destination to write to and a file character
 * set. The subclasses for file and table exports add their own field or column lists on top of
 * these shared settings.
 */
package cn.melmera.framework.warehouse.template;

import cn.melmera.framework.warehouse.template.destination.ExportDestination;

/**
 * 导出模版,包含输出的相关配置
 * 
 * 
 */
public class ExportTemplate {
    protected int id;
    protected int exportType;
    /**
     * Starts as true, so a template built in code counts as switched on until set otherwise.
     */
    protected boolean openFlag = true;
    protected int dataType;
    /**
     * Filled only when a resolver or caller supplies it, so it can be null.
     */
    protected ExportDestination exportDestination;
    /**
     * 文件编码
     */
    protected String charset;

   

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getExportType() {
        return exportType;
    }

    public void setExportType(int exportType) {
        this.exportType = exportType;
    }

    public boolean isOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(boolean openFlag) {
        this.openFlag = openFlag;
    }
    

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }


    public ExportDestination getExportDestination() {
        return exportDestination;
    }

    public void setExportDestination(ExportDestination exportDestination) {
        this.exportDestination = exportDestination;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
    
    
}
