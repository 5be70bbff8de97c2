/*
 * Pay outcome: when the platform order fails, it arrives with code "-1" and the game's own order
 * id.
 */
package com.gartavia.callback;

public interface OnPayCallBack {
	void onPaySuccess(String msg);

	void onPayFailed(String errorCode, String errorMsg, String orderId);
}
