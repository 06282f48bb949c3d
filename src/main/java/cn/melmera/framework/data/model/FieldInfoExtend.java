/*
 * FieldInfo plus a column index. Its numeric flags follow the parent's rule that only 1 means
 * true.
 */
package cn.melmera.framework.data.model;

public class FieldInfoExtend  extends FieldInfo{


    private int columnindex;

    public FieldInfoExtend(){

    }
    /**
     * tableId arrives as an int and is widened to the parent's long.
     */
    public FieldInfoExtend(int tableId, String name, Integer isIndex, Integer isExport,int columnIndex) {
        super(tableId, name, isIndex, isExport);
        this.columnindex = columnIndex;
    }

    public int getColumnindex() {
        return columnindex;
    }

    public void setColumnindex(int columnindex) {
        this.columnindex = columnindex;
    }
}
