/*
 * The game's init outcome: success carries the platform's init JSON, failure carries a code and a
 * message.
 */
package com.gartavia.callback;

import org.json.JSONObject;

public interface OnInitCallBack {
	void onInitSuccess(JSONObject info);

	void onInitFailed(String code, String msg, String data);
}
