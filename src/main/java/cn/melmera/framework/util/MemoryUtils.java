package cn.melmera.framework.util;

/**
 * <strong>Title : MemoryUtils<br> </strong>
 * <strong>Description : 内存监控工具类 <br> </strong>
 */
public class MemoryUtils {


	/**
	 * <strong>Simple description : 查询内存情况<br> </strong>
	 * @return 已使用内存的百分比
	 */
	public static int getMem(){
        //可使用内存
        double maxMemory = Runtime.getRuntime().maxMemory() / 1024.0 / 1024.0;
        //JVM已经分配内存
        double totalMemory = Runtime.getRuntime().totalMemory() / 1024.0 / 1024.0;
        //剩余可使用内存
        double freeMemory = Runtime.getRuntime().freeMemory() / 1024.0 / 1024.0;
        //已使用内存
        double usedMemory = totalMemory - freeMemory;
        // Relative to the max heap, not the allocated heap. E.g. max 1024 MB, total 512 and free
        // 128 give 384/1024 = 37.5, returned as 37.
        double usedRate = (usedMemory/maxMemory)*100;
        return (int)usedRate;
	}
}
