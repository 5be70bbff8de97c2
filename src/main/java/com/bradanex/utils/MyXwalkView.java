/*
 * Crosswalk web view that keeps the Back key from its page: every other key goes through the
 * normal dispatch, while Back is reported unhandled so it falls through to the hosting activity.
 */
package com.bradanex.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import org.xwalk.core.XWalkView;

public class MyXwalkView extends XWalkView {

	public MyXwalkView(Context context, Activity activity) {
		super(context, activity);
	}

	public MyXwalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyXwalkView(Context context) {
		super(context);
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
