/*
 * Spills serialized objects to numbered files in a cache directory and reads them back in the
 * order they were named. A queue of file names is the shared state. The constructor seeds it from
 * files already on disk and sets the next index one past the highest found. Writing creates
 * name_N.txt and queues that name; reading polls the oldest queued name, deserializes the file and
 * deletes it.
 */
package cn.melmera.framework.validate.datamgr;

import cn.melmera.framework.validate.common.DataQueue;
import cn.melmera.framework.validate.common.FileUtil;
import cn.melmera.framework.validate.common.ValidateConfig;
import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件磁盘缓存类
 */
public class FileDiskCache {
	
	private static Logger log = LoggerFactory.getLogger(FileDiskCache.class);

	private static final String SUFFIX = ".txt";

	private String fileDir;

	private AtomicInteger index;

	private DataQueue<String> fileIndex = new DataQueue<>(DataQueue.UNLIMITED);

	private String globalFileName;

	/**
	 * 构造方法，初始化存放缓存文件夹和文件命名规则
	 * @param dir 存放文件夹
	 * @param fileName 文件名
	 */
	public FileDiskCache(String dir, String fileName) {
		// Whole "bin" path segments are removed; the lookahead leaves names like "binary" alone.
		// For example, /opt/app/bin/cache/q becomes /opt/app/cache/q.
		this.fileDir = ValidateConfig.getCacheFilePath() + File.separator + "cache" + File.separator + dir;
		if (this.fileDir.contains("/bin")) {
			this.fileDir = this.fileDir.replaceAll("/bin(?=/|$)", "");
		}
		if (this.fileDir.contains("\\bin")) {
			this.fileDir = this.fileDir.replaceAll("\\\\bin(?=\\\\|$)", "");
		}

		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}

//		通过启动扫描文件夹中的文件
		this.index = new AtomicInteger(initIndexFile());
		this.globalFileName = fileName;
	}

	/**
	 * 通过扫描指定文件夹获取文件列表，初始化缓存文件列表
	 * @return 初始化索引，即已有文件最大索引的下一个
	 */
	public int initIndexFile() {
		// A null listing is treated as an empty directory.
		File[] files = FileUtil.getAllFile(fileDir);
		if (null == files) {
			return 0;
		}

		List<Integer> list = new ArrayList<>();
		// 遍历文件列表
		for (File file : files) {
			String filePath = file.getAbsolutePath();
			// The index is parsed between the last "_" and ".txt", so data_12.txt gives 12. Every
			// file in the directory must follow this pattern, or parseInt throws.
			int pos = filePath.lastIndexOf("_");
			int indexNum = Integer.parseInt(filePath.substring(pos + 1, filePath.indexOf(SUFFIX)));
			// Existing files are queued in the order the listing returns them.
			fileIndex.add(file.getName());
			list.add(indexNum);
		}
		if (list.isEmpty()) {
			return 0;
		}
		Collections.sort(list);
		// For example, indexes 3, 7 and 5 sort to 3, 5, 7, giving 8 as the next index.
		return list.get(list.size() - 1) + 1;
	}

	/**
	 * 对象序列化
	 * @param obj 待序列化的对象
	 * @throws ValidateException 序列化异常
	 */
	public synchronized void serializationFile(Object obj) throws ValidateException {
		String fileName = getWriteFileName(globalFileName);
		ValidateDataUtil.writeObject(obj, fileName);
	}

	/**
	 * 读取磁盘文件
	 * @return 读取到的对象
	 * @throws ValidateException 文件读取异常
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T unSerializationFile() throws ValidateException {
		String fileName = getReadFileName();
		Object obj = ValidateDataUtil.readObject(fileName);
		// The file is deleted after reading, so each file is read back at most once.
		FileUtil.delFile(fileName);
		return (T) obj;
	}

	/**
	 * 序列化存放文件命名规则
	 * @param fileName
	 * @return
	 */
	private String getWriteFileName(String fileName) {
		// getAndIncrement gives each write a distinct number. The name is queued before the object
		// is written.
		int indexNum = index.getAndIncrement();
		// 文件名拼接
		String file = fileName + "_" + indexNum;
		fileIndex.add(file + SUFFIX);
		return buildFileName(file);
	}

	/**
	 * 构建文件名称
	 * @param fileName
	 * @return
	 */
	private String buildFileName(String fileName) {
		return fileDir + File.separator + fileName + SUFFIX;
	}
	
	private String buildFileNameForRead(String fileName) {
		// Names taken from the queue already end in .txt, so no suffix is added here.
		return fileDir + File.separator + fileName;
	}
	
	/**
	 * 获取文件名称
	 * @return
	 */
	private String getReadFileName() {
		// Takes the oldest queued name; isEmpty reports whether any name remains.
		return buildFileNameForRead(fileIndex.poll());
	}
	
	/**
	 * 磁盘文件是否为空
	 * @return
	 */
	public synchronized boolean isEmpty() {
		return fileIndex.isEmpty();
	}

}
