/* Stand-in for Crosswalk's resource client: load progress and the requests the page makes. */
package org.xwalk.core;

import java.io.InputStream;

public class XWalkResourceClient {

	public XWalkResourceClient(XWalkView view) {
	}

	public void onProgressChanged(XWalkView view, int progressInPercent) {
	}

	/** null: the request goes to the network as usual. */
	public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
		return null;
	}

	public XWalkWebResourceResponse createXWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
		return new XWalkWebResourceResponse(mimeType, encoding, data);
	}
}
