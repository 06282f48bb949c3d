/*
 * Mutable holder for the raw path of the entry an accessor reads, passed in through
 * setAccessPathEntry.
 */
package cn.melmera.framework.data.accessor;

public class AccessEntryPath {
    //文件路径
    private String rawPath;

    public String getRawPath() {
        return rawPath;
    }

    public void setRawPath(String rawPath) {
        this.rawPath = rawPath;
    }
}
