/*
 * Base class for the app's Robolectric tests. Before every test GameHost starts the stub servers.
 * A test that needs the app calls started() to launch it and wait until its web view has a URL.
 * After every test the activity is taken down unless it already is. The helpers poll through
 * GameHost.await with a limit of 10000 and read Robolectric's captured log, so tests assert on log
 * tags and messages rather than on app state.
 */
package com.zalrodor.gw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The app as the host launches it, for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestSupport {
	/**
	 * Set only by started(), so it stays null in a test that never launches the app; close()
	 * allows for that.
	 */
	protected GameHost host;

	@Before
	public void servers() throws Exception {
		GameHost.startServers();
	}

	/** Launches the app and waits for the game URL to load. */
	protected void started() throws Exception {
		host = GameHost.launch();
		// The view's URL stays null until the app asks it to load the game page, so tests read
		// url() only after this returns.
		await(() -> url() != null);
	}

	protected String url() {
		return host.webView().getUrl();
	}

	protected static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		assertTrue("timed out", GameHost.await(condition, 10000));
	}

	protected static void awaitLog(String tag, String text) throws InterruptedException {
		assertTrue("no log " + tag + ": " + text, GameHost.await(() -> GameHost.logged(tag, text), 10000));
	}

	protected static int count(String tag, String text) {
		return (int) GameHost.count(tag, text);
	}

	/** The rest of the first log line of tag that starts with prefix. */
	protected static String logValue(String tag, String prefix) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals(tag) && item.msg.startsWith(prefix)) {
				return item.msg.substring(prefix.length());
			}
		}
		return null;
	}

	/** Waits for the dialog with that message, then clicks its one button. */
	protected static void clickRetryOn(String message) throws InterruptedException {
		// All three parts are read from the latest dialog on each poll, and the message must match
		// exactly, so an older or still-hidden dialog never passes.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog with the right message but another title or button label fails the test before
		// anything is clicked.
		assertTrue("提示".equals(shadowOf(dialog).getTitle().toString()));
		assertTrue("重试".equals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@After
	public void close() {
		// Skipped when the activity is already destroyed, so the controller's pause, stop and
		// destroy run only on a live activity.
		if (host != null && !host.activity.isDestroyed()) {
			host.controller.pause().stop().destroy();
		}
	}
}
