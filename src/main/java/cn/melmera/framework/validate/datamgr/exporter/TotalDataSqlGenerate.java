/*
 * Declares a public class that has no fields, constructors or methods of its own.
 */
package cn.melmera.framework.validate.datamgr.exporter;

public class TotalDataSqlGenerate
{
}
