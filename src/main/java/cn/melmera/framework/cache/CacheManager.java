/*
 * Keeps process-wide cache settings in static fields: the count of elements held in memory and the
 * size of each cache file in MB. initalize must run first. It rejects negative arguments, stores
 * both values and only then sets the volatile flag. Both getters throw
 * UnsupportedOperationException while that flag is false, so the defaults 30 and 100 are never
 * returned.
 */
package cn.melmera.framework.cache;

/**
 * 
 * <p>
 * CacheManager为缓存管理类提供了对缓存参数的获取和缓存参数的初始化功能。 缓存参数需先通过initalize方法设置初始值，缓存参数合法性检查由initalize完成。
 * </p>
 * 
 */
public class CacheManager {

    /**
     * 内存状态下，保留的Element的个数.
     */
    private static int MAX_ELEMENT_IN_MEMORY = 30;

    /**
     * 文件大小(Mb).
     */
    private static long SIZE_PER_FILE = 100;

    /**
     * 缓存初始化标志，ture-已初始化，false-未初始化.
     */
    private static volatile boolean INIT_FLAG = false;

    /**
     * 初始化缓存，本方法由应用程序自行调用，设置缓存参数. 参数均不能为负数.
     * 
     * @param maxMemoryElements
     *        内存状态下，保留的Element的个数
     * @param sizePerFile
     *        文件大小(Mb)
     */
    public static void initalize(int maxMemoryElements, int sizePerFile) {
        // Zero is accepted for either value; only negatives fail.
        if ((maxMemoryElements < 0)) {
            throw new IllegalArgumentException("缓存初始化失败，参数非法，内存中保存的Element个数="
                    + maxMemoryElements);
        }
        else if (sizePerFile < 0) {
            throw new IllegalArgumentException("缓存初始化失败，参数非法，单个缓存文件大小="
                    + sizePerFile);
        }
        MAX_ELEMENT_IN_MEMORY = maxMemoryElements;
        SIZE_PER_FILE = sizePerFile;
        // This is written last, so a reader that sees the volatile flag as true also sees both
        // stored values.
        INIT_FLAG = true;
    }

    /**
     * 获取内存状态下保留的Element的个数.
     * 
     * @return 内存状态下，保留的Element的个数
     */
    public static int getMaxElementInMemory() {
        if (!INIT_FLAG) {
            throw new UnsupportedOperationException("不支持的操作，缓存未初始化");
        }
        return MAX_ELEMENT_IN_MEMORY;
    }

    /**
     * 获取单个文件大小.
     * 
     * @return 文件大小(Mb)
     */
    public static long getFileSizeMB() {
        if (!INIT_FLAG) {
            throw new UnsupportedOperationException("不支持的操作，缓存未初始化");
        }
        return SIZE_PER_FILE;
    }
}
