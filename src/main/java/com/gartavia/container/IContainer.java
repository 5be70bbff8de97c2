/*
 * The contract a channel SDK adapter meets for JuHeSdk: the host activity's lifecycle and results
 * are forwarded to it, and each doChannel call runs the channel's side of an operation and reports
 * through the callback it is given.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

/** One channel SDK behind the JuHe SDK. */
public interface IContainer {
	String getChannelSdkVersion();

	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onPause(Activity activity);

	void onResume(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onNewIntent(Intent intent);

	void onBackPressed(Activity activity);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	/**
	 * JuHeSdk posts the platform init only after onInitSuccess; onInitFailed goes to the game
	 * unchanged.
	 */
	void doChannelInit(Activity activity, OnInitCallBack icb);

	/**
	 * The token in the ChannelUserInfo given to onLoginSuccess is what the platform login then
	 * sends.
	 */
	void doChannelLogin(OnChannelLoginCallback lcb);

	void doChannelLogout(OnLogoutCallBack lcb);

	void doChannelShowFloat();

	void doChannelShowFloat(Activity activity);

	void doChannelHideFloat();

	/**
	 * By the time JuHeSdk calls this, payInfo already carries the platform's order id.
	 */
	void doChannelPay(JuHePayInfo payInfo, OnPayCallBack pcb);

	/**
	 * type is one of the JuHeConstants values.
	 */
	void doChannelSubmitGameData(JuHeGameData ragd, String type);

	void doChannelAppExit(OnAppExitCallBack ecb);

	void doChannelShowGameCenter();

	void doChannelSwitchAccount(OnLogoutCallBack lcb);

	void doChannelShiMing(int role, OnShiMingCallBack shicb);
}
