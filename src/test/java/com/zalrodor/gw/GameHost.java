/*
 * Builds the app's game activity under Robolectric and gives the tests and AppStart handles on it:
 * the local servers, views found by resource name, the page's JavaScript calls, the back key and
 * log queries. Each launch runs the activity through create, start, resume and visible at once.
 * await drives the main looper, which otherwise moves only when it is idled.
 */
package com.zalrodor.gw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bradanex.utils.MyXwalkView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xwalk.core.JavascriptInterface;

import standin.JuHePlatformServer;
import standin.ResourceCdnServer;

/** The host's part, for the start and the tests: the stand-in servers, the launch as Android does it, the page's calls. */
public class GameHost {
	public final ActivityController<H5AndroidGameActivity> controller;
	public final H5AndroidGameActivity activity;

	/** The JuHe platform and the resource CDN stand-ins, on this machine. */
	public static void startServers() throws Exception {
		JuHePlatformServer.start();
		// Files are served from stubs/cdn, a path relative to the working directory.
		ResourceCdnServer.start(new File("stubs/cdn"));
	}

	private GameHost(int flags) throws Exception {
		// Set before the activity is built, so its onCreate sees storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// The package's launcher intent, with any flags the caller adds, such as
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT; the class built is always H5AndroidGameActivity.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(H5AndroidGameActivity.class, launcher.addFlags(flags)).create().start().resume().visible();
		activity = controller.get();
	}

	public static GameHost launch() throws Exception {
		return new GameHost(0);
	}

	/** Launches with these intent flags added to the launcher's. */
	public static GameHost launch(int flags) throws Exception {
		return new GameHost(flags);
	}

	public <T extends View> T view(String name) {
		// The id is looked up by resource name, and the cast to T is unchecked, so asking for the
		// wrong view type fails at the caller with a ClassCastException.
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	public MyXwalkView webView() {
		return view("xWalkWebView");
	}

	/** The page calls method on the object registered as "android". */
	public void call(String method, String text) throws Exception {
		// The object the web view registered as "android"; the tests expect it to be the activity
		// itself.
		Object page = webView().getJavascriptInterface("android");
		// Only a public method taking exactly one String matches; anything else makes getMethod
		// throw NoSuchMethodException, which AppStart prints as no such call.
		Method target = page.getClass().getMethod(method, String.class);
		// Refuses unannotated methods, so the host calls only what a page's JavaScript could
		// reach.
		if (!target.isAnnotationPresent(JavascriptInterface.class)) {
			throw new NoSuchMethodException(method + " is not for the page");
		}
		target.invoke(page, text);
	}

	public void back() {
		// Sends down and then up, like a real key press, so handlers that act on either event
		// fire.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Runs the main looper until condition holds, for at most millis. */
	public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			// The looper is idled before each check, so the condition is tested at least once even
			// when millis is 0.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		// Reached when time runs out; with 20 ms pauses, for example, millis of 100 allows about
		// five checks.
		return false;
	}

	/** How many log lines of tag hold text. */
	public static long count(String tag, String text) {
		// Counts over every line since the last ShadowLog.clear, and lines without a message never
		// match.
		return ShadowLog.getLogs().stream().filter(l -> l.tag.equals(tag) && l.msg != null && l.msg.contains(text)).count();
	}

	/** Whether a log line of tag holds text. */
	public static boolean logged(String tag, String text) {
		return count(tag, text) > 0;
	}
}
