/* Stand-in for the ad SDK's init callback. */
package com.gartavia.ad.adcallback;

import org.json.JSONObject;

public interface JuHeAdSDKInitCallback {
	void onSuccess(JSONObject jsonObject);

	void onFail(JSONObject jsonObject);
}
