/* Stand-in for Crosswalk's resource response: what the page gets instead of the network's answer. */
package org.xwalk.core;

import java.io.InputStream;

public class XWalkWebResourceResponse {
	private final String mimeType;
	private final String encoding;
	private final InputStream data;

	public XWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
		this.mimeType = mimeType;
		this.encoding = encoding;
		this.data = data;
	}
}
