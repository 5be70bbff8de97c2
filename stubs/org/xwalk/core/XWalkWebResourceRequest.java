/* Stand-in for Crosswalk's resource request. */
package org.xwalk.core;

import android.net.Uri;

public interface XWalkWebResourceRequest {
	Uri getUrl();
}
