/*
 * Receives a channel login's outcome; JuHeSdk keeps the user on success and then goes on to the
 * platform.
 */
package com.gartavia.callback;

import com.gartavia.utils.ChannelUserInfo;

public interface OnChannelLoginCallback {
	void onLoginSuccess(ChannelUserInfo info);

	void onLoginFailed(String code, String msg, String data);
}
