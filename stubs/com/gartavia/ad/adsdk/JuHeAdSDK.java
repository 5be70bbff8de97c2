/*
 * Stand-in for the ad SDK (an ad service, not rebuilt): init answers success; a rewarded video is never
 * filled, so its listener gets onFail, and the parameters it was asked with are logged.
 */
package com.gartavia.ad.adsdk;

import android.app.Activity;
import android.util.Log;

import com.gartavia.ad.adcallback.JuHeAdSDKInitCallback;
import com.gartavia.ad.adcallback.JuHeRewardVedioAdListener;
import com.gartavia.ad.adutils.JuHeAdParams;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeAdSDK {
	private static final String TAG = "juhead";
	private static final JuHeAdSDK instance = new JuHeAdSDK();

	public static JuHeAdSDK getInstance() {
		return instance;
	}

	public void initAdSDK(Activity activity, JuHeAdSDKInitCallback callback) {
		try {
			callback.onSuccess(new JSONObject().put("code", 0).put("package", activity.getPackageName()));
		} catch (JSONException e) {
			callback.onFail(new JSONObject());
		}
	}

	public void showRewardVedioAdSDK(JuHeAdParams params, JuHeRewardVedioAdListener listener) {
		Log.d(TAG, "showRewardVedioAdSDK " + params + ": no ad filled");
		listener.onFail("-1", "no ad filled");
	}
}
