/*
 * Builds unique data file names from a shared counter: the first call returns cachefile_1.data,
 * the next cachefile_2.data.
 */
package cn.melmera.framework.cache;

/**
 * 
 * <p>
 * FileNameGenerator提供了生成指定数据文件命名的规则，使用cachefile作为文件名的前缀。
 * </p>
 * 
 */
public class FileNameGenerator {
    /**
     * 文件名中的序号.
     */
    private static int suffix = 0;

    /**
     * 根据当前已生成的文件名个数，生成对应的文件名.
     * 
     * @return 文件名
     */
    public synchronized static String getFileName() {
        suffix++;
        return "cachefile" + "_" + suffix + ".data";
    }
}
