/*
 * Base result of an access that carries only the raw name. Subclasses add the stream or connection
 * that the access opened.
 */
package cn.melmera.framework.data.accessor;

public class AccessResult {

	protected String rawName;

	public AccessResult() {
	}

	public AccessResult(String rawName) {
		this.rawName = rawName;
	}

	public String getRawName() {
		return rawName;
	}

	public void setRawName(String rawName) {
		this.rawName = rawName;
	}

}
