/*
 * Stand-in for the JuHe platform at http://signapi.example (sign-in and billing, not rebuilt): a plain HTTP
 * server on port 80 of this machine with the calls JuHeSdk makes (init, login, order, H5 loading report)
 * and the UC container's sign call. Form POSTs in, JSON answers with success out; an empty required field
 * is refused with success false and a message. What it answers is computed from what it is sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class JuHePlatformServer {
	private static final Map<String, String[]> REQUIRED = Map.of(
			"/api/sdk/init", new String[] {"app_id", "package_id", "sign"},
			"/api/sdk/login", new String[] {"app_id", "package_id", "sign", "channel_token"},
			"/api/sdk/order", new String[] {"app_id", "package_id", "sign", "juhe_userid", "cp_order_id", "product_id", "amount"},
			"/api/sdk/h5loading", new String[] {"app_id", "package_id", "sign", "click_id"},
			"/api/sign/sign/platform/UC", new String[] {"order_id", "package_id", "amount", "channel_userid"});
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			server.createContext("/", JuHePlatformServer::handle);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new TreeMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String path = exchange.getRequestURI().getPath();
		System.out.println("platform: " + path + " " + form);
		JSONObject answer = new JSONObject();
		int status = 200;
		try {
			String[] required = REQUIRED.get(path);
			String missing = null;
			for (int i = 0; required != null && i < required.length && missing == null; i++) {
				missing = form.getOrDefault(required[i], "").isEmpty() ? required[i] : null;
			}
			if (required == null) {
				status = 404;
				answer.put("success", false).put("message", "no such call " + path);
			} else if (missing != null) {
				answer.put("success", false).put("message", missing + " is empty");
			} else {
				answer.put("success", true);
				switch (path) {
					case "/api/sdk/init":
						answer.put("serverid", String.valueOf(1 + new BigInteger(md5(form.get("app_id")), 16).mod(BigInteger.valueOf(999)).intValue()));
						break;
					case "/api/sdk/login":
						String userId = String.valueOf(new BigInteger(md5(form.get("package_id") + form.get("channel_token")).substring(0, 8), 16));
						answer.put("juhe_userid", userId)
								.put("juhe_token", md5(userId + form.get("time") + form.get("sign")))
								.put("channel_userid", "uc" + md5(form.get("channel_token")).substring(0, 10));
						break;
					case "/api/sdk/order":
						answer.put("order_id", "JH" + md5(form.get("app_id") + form.get("juhe_userid") + form.get("cp_order_id") + form.get("amount")).substring(0, 18));
						break;
					case "/api/sdk/h5loading":
						answer.put("click_id", form.get("click_id")).put("start_time", form.get("start_time"))
								.put("load_time", form.get("load_time")).put("finish_time", form.get("finish_time"));
						break;
					default:
						answer.put("message", md5(form.toString()))
								.put("notifyurl", "http://signapi.example/api/pay/notify/UC/" + form.get("package_id"));
				}
			}
		} catch (Exception e) {
			status = 500;
			answer = new JSONObject(Map.of("success", false, "message", String.valueOf(e)));
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
