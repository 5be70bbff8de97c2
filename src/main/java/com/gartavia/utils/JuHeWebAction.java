/*
 * Sends one url-encoded POST per call on its own new thread and hands the body, as UTF-8 text, to
 * the caller's JuHeWebResult. result is called exactly once from that thread, whether the request
 * worked or not.
 */
package com.gartavia.utils;

import android.util.Log;

import com.gartavia.callback.JuHeWebResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Form POSTs to the JuHe platform, off the main thread. */
public class JuHeWebAction {
	private static final JuHeWebAction instance = new JuHeWebAction();

	public static JuHeWebAction getInstance() {
		return instance;
	}

	/** Posts params (a url-encoded form) to url; the answer's body goes to result, or on a network error a JSON answer with success false and the message. */
	public void doPostAction(final String url, final String params, final JuHeWebResult result) {
		// Each request gets a new thread of its own, so two calls can finish in either order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// Allows 10 s each for connecting and for reading; past that, the exception
					// path below produces the answer.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(params.getBytes(StandardCharsets.UTF_8));
					}
					// A status of 400 or above reads the error body, so the server's own JSON
					// still reaches result.
					InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) > 0) {
						body.write(buffer, 0, len);
					}
					in.close();
					answer = body.toString("UTF-8");
				} catch (Exception e) {
					Log.e("juhe", "doPostAction " + url, e);
					try {
						// This answer has the same shape as the platform's, so Answer treats a
						// network error as a platform failure; a null exception message becomes
						// the text "null".
						answer = new JSONObject().put("success", false).put("message", String.valueOf(e.getMessage())).toString();
					} catch (JSONException je) {
						answer = "{\"success\":false}";
					}
				}
				result.result(answer);
			}
		}).start();
	}
}
