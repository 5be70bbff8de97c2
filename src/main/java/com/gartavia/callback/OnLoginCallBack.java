/*
 * The game's login outcome: success carries the shared JuHeUserInfo, filled from the platform's
 * answer.
 */
package com.gartavia.callback;

import com.gartavia.utils.JuHeUserInfo;

public interface OnLoginCallBack {
	void onLoginSuccess(JuHeUserInfo info);

	void onLoginFailed(String code, String msg, String data);

	void onLogoutSuccess(String msg);
}
