/*
 * Lets a container report how its exit flow ended, with one method per exit path.
 */
package com.gartavia.callback;

public interface OnAppExitCallBack {
	void GameExit();

	void ChannelSDKExit();
}
