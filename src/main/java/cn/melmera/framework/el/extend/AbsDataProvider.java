package cn.melmera.framework.el.extend;

import java.util.Iterator;

/**
 * 数据提供者需继承本基类。
 * 基类定义了一系列数据行的获取接口。
 *
 */
public abstract class AbsDataProvider<T> {
	/**
	 * @param providerName 该数据提供者的唯一标识。
	 */
	public AbsDataProvider(String providerName)
	{
		this.providerName=providerName;
	}
	
	/**
	 * 获取某指定变量的值的方法。
	 * @param dataObject 该数据提供需要从哪些数据中提取变量的值。
	 * @param varname 需要被获取值的变量名称。
	 * @return 返回该变量的值。
	 * @throws ELRuntimeException 在获取该变量的时候出现异常。
	 */
	public abstract Object getValue(T dataObject, String varname) throws ELRuntimeException;
	/**
	 * 创建一个该数据提供者的遍历器。
	 * @return 该数据提供者的遍历器。
	 */
	public abstract Iterator<T> createIterator();
	
	/**
	 * 没有指定查询行的获取值方式。也就是，在数据提供者中有且仅有一个自行需要进行处理。
	 * @param varname 需要被获取值的变量名称。
	 * @return 返回该变量的值。
	 * @throws ELRuntimeException 在获取该变量的时候出现异常，或身份不符合要求。
	 * 当该数据提供者中的数据不唯一的时候，或无数据时，会抛出异常。
	 */
	public Object getValue(String varname) throws ELRuntimeException
	{
		// Exactly one row must be present. A null iterator or an empty one throws, and a second
		// row also throws rather than one being chosen.
		Iterator<T> iter=createIterator();
		if (iter!=null && iter.hasNext())
		{
			T t=iter.next();
			// Only peeks for a second row, so the rest of the iterator is never consumed.
			if (iter.hasNext())
			{
				throw new ELRuntimeException("表达式不符合规则，在主表达式中，运算引擎无法决定从含有多条数据的集合中，得到其中一个属性.");
			}
			return this.getValue(t, varname);
		}
		throw new ELRuntimeException("数据集["+this.providerName+"]为空，无法获取变量:\""+varname+"\"的值");
	}
	
	private String providerName;
	public String getProviderName()
	{
		return this.providerName;
	}
}
