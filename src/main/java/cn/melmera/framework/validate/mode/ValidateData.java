/*
 * Carries one record under check as a map from field name to value, layered on the shared base
 * data, with a reflective toString and a clone that delegates to the superclass.
 */
package cn.melmera.framework.validate.mode;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <p>
 * 核查数据实体对象
 * </p>
 */
public class ValidateData extends BaseValidateData implements Serializable,
		Cloneable {

	private static final long serialVersionUID = -5006328987284792383L;

	/**
	 * 文件字段值
	 */
	protected Map<String, Object> filedValues;

	public Map<String, Object> getFiledValues() {
		// On first read the base city id is put into the map itself under city_id, so rules can
		// use it like any field. A null map is returned as null.
		if (null != filedValues && !filedValues.containsKey("city_id")) {
			filedValues.put("city_id", super.getCityId());
		}
		return filedValues;
	}

	public void setFiledValues(Map<String, Object> filedValues) {
		this.filedValues = filedValues;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public ValidateData clone() throws CloneNotSupportedException {
		return (ValidateData) super.clone();
	}
}
