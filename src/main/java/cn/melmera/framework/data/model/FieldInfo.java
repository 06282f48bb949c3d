/*
 * Metadata for one table column: owning table id, name, type and index/export flags.
 * GroupingArrayDataDescriptor reads the name and the lower-cased type to place the column in a
 * typed array.
 */
package cn.melmera.framework.data.model;

public class FieldInfo implements Cloneable {
    /**
     * 表ID
     */
    private long tableId;
    /**
     * 字段名
     */
    private String name;
    /**
     * 字段类型
     */
    private String type;
    /**
     * 是否为索引字段
     */
    private boolean indexFlag;
    /**
     * 是否为导出字段
     */
    private boolean exportFlag;
    
    public FieldInfo(){
        
    }
    
    public FieldInfo(long tableId,String name,Integer isIndex,Integer isExport){
        this.tableId = tableId;
        this.name = name;
        // Only an exact 1 sets a flag; null, 0 or 2 all give false.
        this.indexFlag = (isIndex != null && 1 == isIndex);
        this.exportFlag = (isExport != null && 1 == isExport);
    }

    public FieldInfo(long tableId,String name,boolean indexFlag,boolean exportFlag){
        this.tableId = tableId;
        this.name = name;
        this.indexFlag = indexFlag;
        this.exportFlag = exportFlag;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        // Lower-cases the type, so "INT" and "int" both match the descriptor's "int" branch; a
        // null type stays null.
        return type == null ? type : type.toLowerCase();
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isIndexFlag() {
        return indexFlag;
    }

    public void setIndexFlag(boolean indexFlag) {
        this.indexFlag = indexFlag;
    }

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public boolean isExportFlag() {
        return exportFlag;
    }

    public void setExportFlag(boolean exportFlag) {
        this.exportFlag = exportFlag;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    protected FieldInfo clone() {
        // The copy takes tableId, name and both flags through the boolean constructor; type is not
        // passed, so the copy's type is null.
        return new FieldInfo(tableId, name, indexFlag, exportFlag);
    }
    
}
