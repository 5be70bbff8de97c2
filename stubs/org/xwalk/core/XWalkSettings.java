/* Stand-in for Crosswalk's settings: a renderer's switches, which do nothing here. */
package org.xwalk.core;

public class XWalkSettings {
	public enum LayoutAlgorithm {
		NORMAL, SINGLE_COLUMN, NARROW_COLUMNS
	}

	public void setJavaScriptEnabled(boolean flag) {
	}

	public void setDatabaseEnabled(boolean flag) {
	}

	public void setDomStorageEnabled(boolean flag) {
	}

	public void setCacheMode(int mode) {
	}

	public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
	}

	public void setUseWideViewPort(boolean use) {
	}

	public void setLoadWithOverviewMode(boolean overview) {
	}

	public void setAllowFileAccess(boolean allow) {
	}

	public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
	}

	public void setSupportZoom(boolean support) {
	}

	public void setBuiltInZoomControls(boolean enabled) {
	}

	public void setTextZoom(int textZoom) {
	}
}
