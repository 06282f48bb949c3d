/*
 * Supplies variable values to EL evaluation. It holds runtime variables (aggregate results and
 * cached sub-expression values), providers registered under lowercased names, and the current
 * provider and row that the aggregate functions set. getParameterByName resolves a name in order:
 * runtime variables, then the current provider on the current row, then a single-row read from the
 * current provider or from a "provider$var" prefix.
 */
package cn.melmera.framework.el.extend;

import cn.melmera.framework.el.basical.ELRuntimeContext;

import java.util.HashMap;

import javax.servlet.jsp.el.ELException;

/**
 * 用于替换 EL 表达当前各项数据的的上下文对象。
 */

public class ExecuteRuntimeContext extends ELRuntimeContext
{
	private HashMap<String, Object> mapRuntimeVariant = new HashMap<String, Object>(); // 运行时变量的哈希表
	private HashMap<String, AbsDataProvider<Object>> mapDataProvider = new HashMap<String, AbsDataProvider<Object>>();
	protected AbsExcuteAccepter accepter;
	protected AbsDataProvider<Object> currDataProvider;
	protected Object currDataObject;

	public ExecuteRuntimeContext()
	{
	}

	public void clearAllRuntimeVariant()
	{
		this.mapRuntimeVariant.clear();
	}
	
	/**
	 * 用于获取某个数据提供者当前正在处理的数据对象。
	 * 
	 * @return 返回数据提供者当前正在处理的数据对象。
	 */
	public Object getCurrDataObject()
	{
		return currDataObject;
	}

	/**
	 * 这方法用于新创建的实时数据对象放置进上下文环境里面，以提供EL表达式求值使用。
	 * 
	 * @param currDataObject数据对象。
	 */
	public void setCurrDataObject(Object currDataObject)
	{
		this.currDataObject = currDataObject;
	}

	/**
	 * 本函数，用于注册一个新的数据提供者。
	 * 
	 * @param providerName 数据提供者的唯一名称。
	 * @param provider 将要注册的数据提供者
	 * @return 总是返回true。
	 */
	public boolean registerDataProvider(String providerName, AbsDataProvider<Object> provider)
	{
		// A second registration under the same name replaces the earlier provider.
		mapDataProvider.put(providerName.toLowerCase(), provider);
		return true;
	}

	/**
	 * 得到已注册的数据提供者数目
	 * 
	 */
	public int getDataProviderCount()
	{
		return mapDataProvider.size();
	}
	
	/**
	 * 用于设置当前数据提供者，这里设置后，用于数据提供者自身的子表达式的求值。
	 * 
	 * @param provider
	 *            将要被设置的数据提供者。
	 */
	public void setCurrDataProvider(AbsDataProvider<Object> provider)
	{
		this.currDataProvider = provider;
	}

	public void setAccepter(AbsExcuteAccepter aExcuteAccepter)
	{
		this.accepter = aExcuteAccepter;
	}

	/**
	 * With a null or empty name and exactly one provider, that provider is returned; otherwise the
	 * name is looked up as given.
	 */
	public AbsDataProvider<Object> getDataProvider(String providerName)
	{
		if (providerName == null || providerName.length() < 1)
		{
			if (mapDataProvider.size() == 1)
			{
				return mapDataProvider.entrySet().iterator().next().getValue();
			}
		}

		return mapDataProvider.get(providerName);
	}

	public void registerRuntimeVariant(String key, Object value)
	{
		mapRuntimeVariant.put(key, value);
	}

	/**
	 * The accepter is notified first, then the value is cached, so a later lookup of the same name
	 * returns it without recalculating.
	 */
	public void onVariableCaculate(String varname, Object value)
	{
		if (accepter != null)
		{
			accepter.onSubExpressionCalculated(varname, value);
		}
		// 缓存运算结果，留待下次使用
		registerRuntimeVariant(varname, value);
	}

	@Override
	public Object getParameterByName(String name) throws ELException
	{
		// Runtime variables such as "#runtime_1_0" take precedence over provider fields of the
		// same name.
		if (mapRuntimeVariant.containsKey(name))
		{
			return mapRuntimeVariant.get(name);
		}
		// During aggregate iteration both are set, and the name is read from the current row.
		if (currDataProvider != null && currDataObject != null)
		{
			try
			{
				return currDataProvider.getValue(currDataObject, name);
			}
			catch (ELRuntimeException e)
			{
				throw new ELException(e.getMessage());
			}
		}
		else
		{
			AbsDataProvider<Object> provider = currDataProvider;
			// 这里检测一下变量是否是 datasource$varname形式。
			if (provider == null)
			{
				// E.g. "orders$amount" selects provider "orders" and variable "amount"; this split
				// happens only when no provider is current.
				int nPos = name.indexOf('$');
				String providerKey = null;
				if (nPos >= 0)
				{
					providerKey = name.substring(0, nPos);
					name = name.substring(nPos + 1);
					provider = getDataProvider(providerKey);
					if (provider == null)
					{
						throw new ELException("未找到需要的数据源:" + providerKey);
					}
				}
			}
			if (provider == null)
			{
				throw new ELException("不可识别的变量:" + name);
			}
			try
			{
				// The single-row getValue fails when the provider has zero rows or more than one,
				// and that failure surfaces here as ELException.
				return provider.getValue(name);
			}
			catch (ELRuntimeException e)
			{
				throw new ELException(e.getMessage());
			}
		}
	}
}
