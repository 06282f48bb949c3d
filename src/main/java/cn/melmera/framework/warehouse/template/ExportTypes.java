/*
 * Integer codes for export kinds, with a check that tells whether a code means a database export.
 */
package cn.melmera.framework.warehouse.template;

/**
 * 输出类型
 * 
 * 
 */
public class ExportTypes {

	/**
	 * DataBase数据库
	 */
	public static final int JDBC = 101;

	/**
	 * MySQL的数据库导入
	 */
	public static final int MYSQL = 102;

	/**
	 * GreenPlum数据库导入
	 */
	public static final int GREENPLUM = 103;

	/**
	 * 外部程序SQLdr导入
	 */
	public static final int SQLDR = 104;

	/**
	 * 文件输出
	 */
	public static final int FILE = 2;

	/**
	 * ftp输出文件
	 */
	public static final int FTP = 3;

	/**
	 * 是否是数据库输出
	 * 
	 * @param type
	 *            输出类型
	 * @return
	 */
	public static boolean isDbExoprt(int type) {
		// Only the three database codes match; SQLDR, FILE, FTP and any other value give false.
		return type == JDBC || type == MYSQL || type == GREENPLUM;
	}
}
