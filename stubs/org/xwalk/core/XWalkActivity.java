/* Stand-in for Crosswalk's XWalkActivity (a renderer, not rebuilt): the runtime is always there, so onXWalkReady comes once the activity is created. */
package org.xwalk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class XWalkActivity extends Activity {

	protected abstract void onXWalkReady();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onXWalkReady();
			}
		});
	}
}
