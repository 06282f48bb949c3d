/*
 * Holds the table name and success and failure counts read from a sqlldr log.
 */
package cn.melmera.framework.util.database.oracle;

class AnalysisResult {
	String table;

	int success;

	int fail;
}
