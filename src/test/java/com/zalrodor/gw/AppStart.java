package com.zalrodor.gw;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app as Android would, with Robolectric as the host, keeps the main looper going,
 * prints the log, dialogs and toasts, and reads standard input one line at a time (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private static final String END = "\u0004";

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		GameHost.startServers();
		GameHost host = GameHost.launch();
		final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
				String line;
				do {
					line = in.readLine();
					Thread.sleep(3000);
					lines.add(line == null ? END : line);
				} while (line != null);
			} catch (Exception e) {
				lines.add(END);
			}
		});
		reader.setDaemon(true);
		reader.start();
		AlertDialog shown = null;
		int toasts = 0;
		while (true) {
			shadowOf(host.activity.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != shown && dialog.isShowing()) {
				shown = dialog;
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + buttons(dialog));
			}
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			String line = lines.poll(20, TimeUnit.MILLISECONDS);
			if (END.equals(line)) {
				return;
			}
			if (line == null || line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			String[] command = line.trim().split(" ", 2);
			String text = command.length > 1 ? command[1] : "";
			if (command[0].equals("load")) {
				host.webView().loadUrl(text);
			} else if (command[0].equals("back")) {
				host.back();
			} else if (command[0].equals("click")) {
				Button button = dialog == null ? null : find(dialog, text);
				if (button == null) {
					System.out.println("no button " + text + " on screen");
				} else {
					button.performClick();
				}
			} else {
				try {
					host.call(command[0], text);
				} catch (Exception e) {
					System.out.println("no such call: " + e);
				}
			}
		}
	}

	private static String buttons(AlertDialog dialog) {
		StringBuilder text = new StringBuilder();
		for (int which = -1; which >= -3; which--) {
			Button button = dialog.getButton(which);
			if (button != null && button.getText().length() > 0) {
				text.append(" [").append(button.getText()).append("]");
			}
		}
		return text.toString();
	}

	private static Button find(AlertDialog dialog, String text) {
		for (int which = -1; which >= -3; which--) {
			Button button = dialog.getButton(which);
			if (dialog.isShowing() && button != null && button.getText().toString().equals(text)) {
				return button;
			}
		}
		return null;
	}
}
