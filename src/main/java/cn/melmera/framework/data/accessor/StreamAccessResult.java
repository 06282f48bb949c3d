/*
 * Access result that carries an open InputStream plus the raw name. FTPAccessor returns one whose
 * stream it still closes itself in close().
 */
package cn.melmera.framework.data.accessor;

import java.io.InputStream;

/**
 * 流形式的访问结果
 */
public class StreamAccessResult extends AccessResult {

	private InputStream stream;

	public StreamAccessResult() {
		super();
	}

	public StreamAccessResult(InputStream stream, String rawName) {
		this.stream = stream;
		this.rawName = rawName;
	}

	public InputStream getStream() {
		return stream;
	}

	public void setStream(InputStream stream) {
		this.stream = stream;
	}

}
