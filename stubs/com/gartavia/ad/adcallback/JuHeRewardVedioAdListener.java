/* Stand-in for the ad SDK's rewarded video listener. */
package com.gartavia.ad.adcallback;

import org.json.JSONObject;

public interface JuHeRewardVedioAdListener {
	void onReady();

	void onShow();

	void onClicked();

	void onClose();

	void onReward(JSONObject jsonObject);

	void onFail(String code, String msg);
}
