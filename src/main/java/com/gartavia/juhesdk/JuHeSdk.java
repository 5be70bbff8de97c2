/*
 * Sits between the game and one channel container: lifecycle calls pass straight through, while
 * init, login and pay each pair a channel step with a signed form POST to the platform. Init and
 * login run the channel step first and the platform second; pay asks the platform for an order
 * first and opens the channel's pay only after that. Every platform answer comes back through
 * Answer on JuHeWebAction's worker thread, so the game's callbacks run there and not on the main
 * thread. The ids and secret from doJuHeSetNewParams sign every later request, and the login
 * result sits in the shared JuHeUserInfo that pay and h5loading read.
 */
package com.gartavia.juhesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bradanex.utils.BradaNexUtils;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.container.JuHeSdkContainer_UC;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeXmlTools;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The aggregation SDK: drives the channel container and talks to the JuHe platform. One instance. */
public class JuHeSdk {
	private static final String TAG = "juhe";
	private static final String PLATFORM = "http://signapi.example/api/sdk/";
	private static final JuHeSdk instance = new JuHeSdk();

	/**
	 * Built in onCreate; every other method dereferences it, so onCreate must run before any of
	 * them.
	 */
	private IContainer container;
	private String packageId = "";
	private String appId = "";
	/**
	 * Only appended to the query while hashing; it is never sent as a parameter itself.
	 */
	private String appSecret = "";
	/**
	 * Set when the channel login succeeds and then kept, so doJuHeInsideLogin can log in to the
	 * platform again without a new channel login; it is null until then.
	 */
	private ChannelUserInfo channelUser;

	public static JuHeSdk getInstance() {
		return instance;
	}

	public void onCreate(Activity activity) {
		Log.d(TAG, "onCreate");
		// A fresh container on each call, replacing any earlier one.
		container = new JuHeSdkContainer_UC();
		container.onCreate(activity);
	}

	public void onStart(Activity activity) {
		Log.d(TAG, "onStart");
		container.onStart(activity);
	}

	public void onRestart(Activity activity) {
		Log.d(TAG, "onRestart");
		container.onRestart(activity);
	}

	public void onResume(Activity activity) {
		Log.d(TAG, "onResume");
		container.onResume(activity);
	}

	public void onPause(Activity activity) {
		Log.d(TAG, "onPause");
		container.onPause(activity);
	}

	public void onStop(Activity activity) {
		Log.d(TAG, "onStop");
		container.onStop(activity);
	}

	public void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");
		container.onDestroy(activity);
	}

	public void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		container.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode);
		container.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult " + requestCode);
		container.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** The channel's init, then the platform's, whose answer carries serverid. */
	public void doJuHeInit(final Activity activity, final OnInitCallBack icb) {
		// The values come from the asset juhe_config.xml, which is read once per key, and a
		// missing key becomes "". They are set before the channel init so the init POST is already
		// signed with them.
		doJuHeSetNewParams(JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id"),
				JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppId"),
				JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppSecret"));
		container.doChannelInit(activity, new OnInitCallBack() {
			@Override
			public void onInitSuccess(JSONObject info) {
				// The init POST has no fields of its own; post adds app_id, package_id, time and
				// sign.
				post("init", new LinkedHashMap<String, String>(), new Answer() {
					@Override
					void success(JSONObject json) {
						// Runs on the POST's worker thread and gives the game the platform's whole
						// JSON, not the channel's info.
						icb.onInitSuccess(json);
					}

					@Override
					void failure(String message, String answer) {
						// Platform failures always report code "-1", while channel failures below
						// keep the channel's own code.
						icb.onInitFailed("-1", message, answer);
					}
				});
			}

			@Override
			public void onInitFailed(String code, String msg, String data) {
				icb.onInitFailed(code, msg, data);
			}
		});
	}

	/**
	 * Takes effect from the next post onward, because post reads these fields when it builds each
	 * request.
	 */
	public void doJuHeSetNewParams(String packageId, String appId, String appSecret) {
		this.packageId = packageId;
		this.appId = appId;
		this.appSecret = appSecret;
	}

	/** The channel's login, then the platform's with the channel's token. */
	public void doJuHeLogin(final OnLoginCallBack lcb) {
		container.doChannelLogin(new OnChannelLoginCallback() {
			@Override
			public void onLoginSuccess(ChannelUserInfo info) {
				channelUser = info;
				platformLogin(lcb);
			}

			@Override
			public void onLoginFailed(String code, String msg, String data) {
				lcb.onLoginFailed(code, msg, data);
			}
		});
	}

	/** The platform's login again, under the package, app id and secret now set, with the channel's token kept. */
	public void doJuHeInsideLogin(OnLoginCallBack lcb) {
		platformLogin(lcb);
	}

	private void platformLogin(final OnLoginCallBack lcb) {
		Map<String, String> params = new LinkedHashMap<>();
		// Without a channel login first, the token goes out as an empty string instead of failing
		// here.
		params.put("channel_token", channelUser == null ? "" : channelUser.getChannel_token());
		post("login", params, new Answer() {
			@Override
			void success(JSONObject json) {
				// Fills the one shared JuHeUserInfo that pay and h5loading read later; optString
				// turns a missing key into "", so a success answer without juhe_userid leaves an
				// empty id.
				JuHeUserInfo user = JuHeUserInfo.getInstance();
				user.setJuhe_userid(json.optString("juhe_userid"));
				user.setJuhe_token(json.optString("juhe_token"));
				user.setChannel_userid(json.optString("channel_userid"));
				lcb.onLoginSuccess(user);
			}

			@Override
			void failure(String message, String answer) {
				lcb.onLoginFailed("-1", message, answer);
			}
		});
	}

	public void doJuHeLogout(OnLogoutCallBack lcb) {
		container.doChannelLogout(lcb);
	}

	public void doJuHeSubmitGameData(JuHeGameData data, String type) {
		container.doChannelSubmitGameData(data, type);
	}

	/** An order from the platform (its id goes into payInfo), then the channel's pay. */
	public void doJuHePay(final JuHePayInfo payInfo, final OnPayCallBack pcb) {
		Map<String, String> params = new LinkedHashMap<>();
		// Empty until a platform login succeeds, because JuHeUserInfo starts with "".
		params.put("juhe_userid", JuHeUserInfo.getInstance().getJuhe_userid());
		params.put("cp_order_id", payInfo.getCpOrderId());
		params.put("product_id", payInfo.getProductId());
		params.put("product_name", payInfo.getProductName());
		// The price string goes out unchanged under the name amount.
		params.put("amount", payInfo.getProductPrice());
		params.put("role_id", payInfo.getRoleId());
		params.put("server_id", payInfo.getServerId());
		params.put("extra", payInfo.getExtra());
		post("order", params, new Answer() {
			@Override
			void success(JSONObject json) {
				// The order id is written into the caller's payInfo before the channel pay sees
				// it; a missing order_id gives "".
				payInfo.setJuHeOrderId(json.optString("order_id"));
				container.doChannelPay(payInfo, pcb);
			}

			@Override
			void failure(String message, String answer) {
				// No platform order exists here, so the orderId reported to the game is its own cp
				// order id.
				pcb.onPayFailed("-1", message, payInfo.getCpOrderId());
			}
		});
	}

	public void doJuHeShowGameCenter() {
		container.doChannelShowGameCenter();
	}

	public void doJuHeAppExit(OnAppExitCallBack ecb) {
		container.doChannelAppExit(ecb);
	}

	/** Reports the page's loading figures: when loading started, when the game called OnLoad, when the page finished. */
	public void doJuHeSendH5LoadingData(Activity activity, String clickId, String startTime, String loadTime, String finishTime) {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("juhe_userid", JuHeUserInfo.getInstance().getJuhe_userid());
		params.put("click_id", clickId);
		params.put("start_time", startTime);
		params.put("load_time", loadTime);
		params.put("finish_time", finishTime);
		// The outcome is only logged and no callback reaches the game.
		post("h5loading", params, new Answer() {
			@Override
			void success(JSONObject json) {
				Log.d(TAG, "h5 loading data sent " + json);
			}

			@Override
			void failure(String message, String answer) {
				Log.d(TAG, "h5 loading data not sent: " + message);
			}
		});
	}

	/** What the platform answered: success when its JSON says so. */
	private abstract static class Answer implements JuHeWebResult {
		abstract void success(JSONObject json);

		abstract void failure(String message, String answer);

		@Override
		public void result(String answer) {
			// optBoolean gives false when success is missing or is not a boolean, so such answers
			// take the failure path with the answer's message; a body that is not JSON at all
			// reports the parser's message along with the raw body.
			try {
				JSONObject json = new JSONObject(answer);
				if (json.optBoolean("success")) {
					success(json);
				} else {
					failure(json.optString("message"), answer);
				}
			} catch (JSONException e) {
				failure(e.getMessage(), answer);
			}
		}
	}

	/** Posts params to the platform with the app id, package id, time and a signature made with the app secret. */
	private void post(String action, Map<String, String> params, JuHeWebResult result) {
		// Writes into the caller's map, so these keys come after the caller's in LinkedHashMap
		// order, and a caller key with the same name is overwritten.
		params.put("app_id", appId);
		params.put("package_id", packageId);
		// Whole seconds, for example 1234567 ms gives "1234".
		params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		Uri.Builder form = new Uri.Builder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// A null value is sent as an empty parameter, so its key stays in the signed query.
			form.appendQueryParameter(param.getKey(), param.getValue() == null ? "" : param.getValue());
		}
		// The signature covers exactly this encoded string, in this order, so reordering the puts
		// changes the sign.
		String query = form.build().getEncodedQuery();
		try {
			// sign is the md5 of the encoded query with the secret appended, for example
			// md5("app_id=7&package_id=3&time=1234" + secret); the secret itself never goes out.
			// If hashing throws, the query is sent without a sign.
			query += "&sign=" + BradaNexUtils.md5(query + appSecret);
		} catch (Exception e) {
			Log.e(TAG, "sign", e);
		}
		Log.d(TAG, "platform " + action);
		// Returns at once, and result is called later from the worker thread.
		JuHeWebAction.getInstance().doPostAction(PLATFORM + action, query, result);
	}
}
