/*
 * Stand-in for Crosswalk's XWalkView (a renderer, not rebuilt): it keeps its clients, settings and
 * JavaScript interfaces; loadUrl keeps the URL and, once the caller is done, runs on the main thread what a
 * renderer runs for that one URL (page started, progress 0, the resource client's shouldInterceptLoadRequest,
 * progress 50 and 100, page stopped FINISHED); clearCache logs; the rest of its calls do nothing.
 */
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class XWalkView extends FrameLayout {
	private XWalkUIClient uiClient;
	private XWalkResourceClient resourceClient;
	private final XWalkSettings settings = new XWalkSettings();
	private final Map<String, Object> interfaces = new HashMap<>();
	private String url;

	public XWalkView(Context context, Activity activity) {
		super(context);
	}

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XWalkView(Context context) {
		super(context);
	}

	public void setUIClient(XWalkUIClient client) {
		uiClient = client;
	}

	public void setResourceClient(XWalkResourceClient client) {
		resourceClient = client;
	}

	public XWalkSettings getSettings() {
		return settings;
	}

	public void addJavascriptInterface(Object object, String name) {
		interfaces.put(name, object);
	}

	/** The object the page reaches under that name. */
	public Object getJavascriptInterface(String name) {
		return interfaces.get(name);
	}

	public void loadUrl(final String url) {
		this.url = url;
		post(new Runnable() {
			@Override
			public void run() {
				render(url);
			}
		});
	}

	private void render(String url) {
		uiClient.onPageLoadStarted(this, url);
		resourceClient.onProgressChanged(this, 0);
		final Uri uri = Uri.parse(url);
		// The returned response is dropped in this stub, so the page never gets an intercepted
		// body, unlike Crosswalk, which serves a non-null response to the page in place of the
		// network's.
		resourceClient.shouldInterceptLoadRequest(this, new XWalkWebResourceRequest() {
			@Override
			public Uri getUrl() {
				return uri;
			}
		});
		resourceClient.onProgressChanged(this, 50);
		resourceClient.onProgressChanged(this, 100);
		uiClient.onPageLoadStopped(this, url, XWalkUIClient.LoadStatus.FINISHED);
	}

	public String getUrl() {
		return url;
	}

	public void clearCache(boolean includeDiskFiles) {
		Log.d("xwalk", "clearCache " + includeDiskFiles);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void resumeTimers() {
	}

	public void pauseTimers() {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}
}
