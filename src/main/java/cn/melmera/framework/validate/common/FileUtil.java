package cn.melmera.framework.validate.common;

import java.io.File;

public class FileUtil {
	/**
	 * 获取文件夹下的所有文件
	 *
	 * @param dir
	 * @return
	 */
	public static File[] getAllFile(final String dir) {
		File file = new File(dir);
		// Returns null, not an empty array, when dir is missing or is not a directory.
		return file.listFiles();
	}

	/**
	 * 删除文件
	 *
	 * @param fileName
	 * @return
	 */
	public static boolean delFile(final String fileName) {
		File file = new File(fileName);
		// Returns false, without throwing, when the file is missing or cannot be deleted.
		return file.delete();
	}

}
