/*
 * Runs an HTML5 game inside a Crosswalk view and bridges it to the JuHeSdk account and payment SDK
 * and to JuHeAdSDK. onCreate sets up a full-screen window and starts a simulated progress bar.
 * Once Crosswalk reports ready, the view is configured and SDK init runs. Init success hides the
 * bar and starts login 500 ms later, and login success builds the game URL and loads it. The page
 * calls back through the methods exposed as "android" to report roles, pay, switch accounts or log
 * out, and those calls fill the shared role fields that later pay and ad calls read. Some resource
 * requests are answered from bundled assets or H5AssetCache, and lifecycle events are passed on to
 * the SDK and the view.
 */
package com.zalrodor.gw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradanex.utils.BradaNexUtils;
import com.bradanex.utils.MyXwalkView;
import com.gartavia.ad.adcallback.JuHeAdSDKInitCallback;
import com.gartavia.ad.adcallback.JuHeRewardVedioAdListener;
import com.gartavia.ad.adsdk.JuHeAdSDK;
import com.gartavia.ad.adutils.JuHeAdParams;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeXmlTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class H5AndroidGameActivity extends XWalkActivity {

	/**
	 * Same object as this; the anonymous callbacks use it because inside them `this` would be the
	 * inner class instance.
	 */
	private Activity activity;
	/**
	 * Set only in initWebView, which runs from onXWalkReady, so it is null before that; the
	 * lifecycle methods below check for null for this reason.
	 */
	private MyXwalkView mWebView;
	private ProgressBar myProgressBar;
	private ImageView game_iv_logo;
	private ImageView game_bg;
	private TextView game_tv_loading1;
	private TextView game_tv_loading2;

	/**
	 * Rebuilt on every login success, from both doSdkLogin and startChangeGame, and then loaded
	 * into the view.
	 */
	private String game_url = "";
	private String gamename = "";
	/**
	 * Filled during init success and only replaced while it is empty or the text "null", so an
	 * init retry keeps the first value found.
	 */
	private String imei = "";
	private String version = "";

	/**
	 * juhe_packageid comes from juhe_config.xml or from startChangeGame; juhe_type is the
	 * "serverid" entry of the init info.
	 */
	private String juhe_channnel_id = "";
	private String juhe_appid = "";
	private String juhe_user_id = "";
	private String juhe_accesstoken = "";
	private String juhe_packageid = "";
	private String juhe_type = "";

	/**
	 * Written by startCreate, startLogin and startLevel, and read by startPay and
	 * createAdsenseOrder; until the page reports a role they stay empty strings.
	 */
	private String roleid = "";
	private String rolename = "";
	private String serverid = "";
	private String servername = "";
	private String rolelevel = "";

	/**
	 * Overwritten by each startPay call.
	 */
	private String productname = "";
	private String orderid = "";
	private String price = "";
	private String product_id = "";
	private String product_extends = "";

	/**
	 * The user id joined with the login second, e.g. user "u1" at second 1000 gives "u11000"; it
	 * ties together the three loading reports sent after login, at page finish and from OnLoad.
	 */
	private String clickId = "";

	/**
	 * Simulated init progress: it rises by 2 every 100 ms and stops at 80, so it levels off after
	 * 40 ticks, about 4 s.
	 */
	private int initProcess;
	/**
	 * Non-null while the simulated bar runs; hideInitProcessBar cancels it and sets it to null,
	 * and each tick checks for null before touching the bar.
	 */
	private Timer initTimer;

	AudioManager audioManager;
	AudioManager.OnAudioFocusChangeListener listener;

	/**
	 * Called by XWalkActivity once the runtime is usable; the view must be configured before init,
	 * because login success loads the game URL into mWebView.
	 */
	@Override
	protected void onXWalkReady() {
		initWebView();
		doSdkInit();
	}

	/**
	 * API 12–18 can only hide the navigation bar; from API 19 the immersive flags also hide the
	 * status bar. onResume calls this again because the system can bring the bars back.
	 */
	protected void hideBottomUIMenu() {
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= 19) {
			View decorView = this.getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
			decorView.setSystemUiVisibility(uiOptions);

			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@JavascriptInterface
	public void startClearCahe(final String msg) {

		// The view must be used on the UI thread, so the cache clear is posted there instead of
		// running on the caller's thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d("h5game", "startClearCahe, msg = " + msg);
				mWebView.clearCache(true); // 清cache
			}
		});
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.activity = this;

		// The layout and every view id are looked up by name at run time instead of through R
		// constants.
		setContentView(getResources().getIdentifier("crosswalk_main", "layout", getPackageName()));

		myProgressBar = this.findViewById(getResources().getIdentifier("game_pb_loading", "id", getPackageName()));
		myProgressBar.setVisibility(ProgressBar.GONE);

		game_iv_logo = this.findViewById(getResources().getIdentifier("game_iv_logo", "id", getPackageName()));

		game_bg = this.findViewById(getResources().getIdentifier("game_bg", "id", getPackageName()));
		game_bg.setVisibility(View.GONE);

		game_tv_loading1 = this.findViewById(getResources().getIdentifier("game_tv_loading1", "id", getPackageName()));
		game_tv_loading2 = this.findViewById(getResources().getIdentifier("game_tv_loading2", "id", getPackageName()));


		// The simulated bar runs until doSdkInit reports success or failure, and both paths call
		// hideInitProcessBar.
		showInitProcessBar();

		// The SDK and the asset cache get their onCreate here, before onXWalkReady can start init
		// or serve requests.
		JuHeSdk.getInstance().onCreate(this);
		H5AssetCache.getInstance().onCreate(this);

		hideBottomUIMenu();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d("kxd","onKeyDown");

		// The SDK decides how exit works. Because super is skipped for this key, the key is never
		// tracked, so the default back action does not run and the activity stays open unless a
		// callback ends it.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Log.d("kxd","KEYCODE_BACK");
			JuHeSdk.getInstance().doJuHeAppExit(new OnAppExitCallBack() {
				@Override
				public void GameExit() {
					Log.d("kxd","GameExit");
					// In this branch the game shows its own confirm dialog; the first button only
					// closes the dialog and the second ends the process.
					AlertDialog.Builder builder = new AlertDialog.Builder(H5AndroidGameActivity.this);
					builder.setTitle("退出游戏");
					builder.setMessage("确认现在退出游戏吗？");
					builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Ends the whole process and not only the activity, so timers and SDK
							// state do not outlive the game.
							H5AndroidGameActivity.this.finish();
							Process.killProcess(Process.myPid());
							System.exit(0);
						}
					});
					builder.setCancelable(true);
					builder.show();
				}

				@Override
				public void ChannelSDKExit() {
					Log.d("kxd","ChannelSDKExit");
					// In this branch the SDK has already handled the exit, so the process ends at
					// once with no dialog.
					H5AndroidGameActivity.this.finish();
					Process.killProcess(Process.myPid());
					System.exit(0);
				}
			});


			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
		mWebView = findViewById(getResources().getIdentifier("xWalkWebView", "id", getPackageName()));

		mWebView.setUIClient(new XWalkUIClient(mWebView) {
			@Override
			public void onPageLoadStarted(XWalkView view, String url) {
				Log.i("h5game", "setWebViewClient onPageLoadStarted url = " + url);
			}

			@Override
			public void onPageLoadStopped(XWalkView view, String url, final LoadStatus status) {
				super.onPageLoadStopped(view, url, status);
				Log.i("h5game", "setWebViewClient onPageLoadStopped url = " + status + " -> " + url);
				// Only a FINISHED load sends a report, with the current second in the fourth slot;
				// failed or cancelled loads send nothing.
				if (status == LoadStatus.FINISHED) {
					JuHeSdk.getInstance().doJuHeSendH5LoadingData(H5AndroidGameActivity.this, clickId, "0", "0", System.currentTimeMillis()/1000 + "");
				}
			}
		});
        
        mWebView.setResourceClient(new XWalkResourceClient(mWebView) {

            public void onProgressChanged(XWalkView view, int progressInPercent) {
                super.onProgressChanged(view, progressInPercent);
                // At 100 every loading overlay is hidden. At 0 and in between, only the background
                // image is shown. The bar stays GONE during the page load in every branch; it is
                // shown only by showInitProcessBar and by login success.
                if (progressInPercent == 100) {
                    Log.d("h5game", "网页加载完成" + progressInPercent);
					myProgressBar.setProgress(progressInPercent);
                    myProgressBar.setVisibility(View.GONE);
                    game_iv_logo.setVisibility(View.GONE);
                    game_bg.setVisibility(View.GONE);
                    game_tv_loading1.setVisibility(View.GONE);
                    game_tv_loading2.setVisibility(View.GONE);
                } else if (progressInPercent == 0) {
                    Log.d("h5game", "开始加载" + progressInPercent);
                    myProgressBar.setProgress(progressInPercent);
                    myProgressBar.setVisibility(View.GONE);
                    game_iv_logo.setVisibility(View.GONE);
                    game_bg.setVisibility(View.VISIBLE);
                    game_tv_loading1.setVisibility(View.GONE);
                    game_tv_loading2.setVisibility(View.GONE);
                } else {
                    Log.d("h5game", "加载中" + progressInPercent);
                    myProgressBar.setProgress(progressInPercent);
                    myProgressBar.setVisibility(View.GONE);
                    game_iv_logo.setVisibility(View.GONE);
                    game_bg.setVisibility(View.VISIBLE);
                    game_tv_loading1.setVisibility(View.GONE);
                    game_tv_loading2.setVisibility(View.GONE);
                }
            }

			@Override
			public XWalkWebResourceResponse shouldInterceptLoadRequest(
					XWalkView view, XWalkWebResourceRequest request) {

				// Answers requests under the game's resource prefix from local copies when it can,
				// and returns the super result, which lets the view fetch the URL normally, in
				// every other case.
				XWalkWebResourceResponse response = null;

				String url = request.getUrl().toString();
				Log.d("h5game", "doLoadRes : request " + url);

				String h5url = "https://gameres.example/main/";
				if(!url.startsWith(h5url)){
					return super
							.shouldInterceptLoadRequest(view, request);
				}

				// The path relative to the prefix; a query string stays part of it and so changes
				// the hash below.
				String resUrl = url.substring(h5url.length());
				String cacheUrl;

				// Only paths under res/assets are intercepted, and the loginassets/logo subtree is
				// always left to the network.
				if (resUrl.startsWith("res/assets")) {
					if(resUrl.startsWith("res/assets/loginassets/logo")){
						return super
								.shouldInterceptLoadRequest(view, request);
					}
				} else {
					return super
							.shouldInterceptLoadRequest(view, request);
				}

				try {
					// The cache key is the MD5 of the relative path, placed in a subfolder named
					// by its first two hex characters, e.g. a hash "ab12…" becomes "ab/ab12…".
					String md5 = BradaNexUtils.md5(resUrl);
					cacheUrl = md5.substring(0, 2) + File.separator + md5;
				} catch (NoSuchAlgorithmException e) {
					Log.d("h5game", "doLoadRes : md5 fail " + e.getMessage());
					return super
							.shouldInterceptLoadRequest(view, request);
				}
				// The MIME type comes from the URL's extension and can be null for an extension
				// MimeTypeMap does not know.
				String ext = MimeTypeMap.getFileExtensionFromUrl(url);
				String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

				try {
					// Looks first for a copy bundled in the APK under assets/cache; a
					// FileNotFoundException is the normal miss and moves on to the next source.
					response = createXWalkWebResourceResponse(mime, "UTF-8", getAssets().open("cache/" + cacheUrl));
				} catch (FileNotFoundException e) {
					Log.d("h5game", "doLoadRes : not found " + e.getMessage());
					response = null;
				} catch (Exception e) {
					e.printStackTrace();
					response = null;
				}

				if (response != null) {
					Log.d("h5game", "doLoadRes : cached " + cacheUrl);
					return response;
				}

				// Only these extensions go on to H5AssetCache. lastIndexOf > 0 matches the text
				// anywhere after the first character, so ".js" also matches "x.json" and any path
				// that contains ".js".
				if(!(resUrl.lastIndexOf(".png") > 0
						|| resUrl.lastIndexOf(".jpg") > 0
						|| resUrl.lastIndexOf(".js") > 0
						|| resUrl.lastIndexOf(".json") > 0
				)){
					return super
							.shouldInterceptLoadRequest(view, request);
				}

				// The entry is registered with its key, MIME type and charset before load; a null
				// result falls through to the normal network load.
				H5AssetCache.getInstance().register(resUrl, cacheUrl, mime, "UTF-8");
				response = H5AssetCache.getInstance().load(this, resUrl);
				if (response != null) {
					Log.d("h5game", "doLoadRes : downloaded " + cacheUrl);
					return response;
				}

				return super
						.shouldInterceptLoadRequest(view, request);
			}
        });


        // Later calls override earlier ones: the second setLayoutAlgorithm call replaces
        // NARROW_COLUMNS, so SINGLE_COLUMN is the one in effect.
        XWalkSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //开启缓存
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);
        
        // 缩放控制设备
        webSettings.setLayoutAlgorithm(XWalkSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(XWalkSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);
        
        // Exposes every @JavascriptInterface method of this activity to the page as
        // window.android, e.g. the page calls android.startPay(json).
        mWebView.addJavascriptInterface(this, "android");
		
        // Kept hidden until login success makes it visible, and hidden again on every logout.
        mWebView.setVisibility(MyXwalkView.INVISIBLE);
		  
		// A transparent background lets the layout's own images show through while the page loads.
		mWebView.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent));
	}



	private void doSdkInit() {

		// On success the steps run in order: ad SDK init, whose result is only logged, then device
		// id, app version and juhe_type, then hiding the bar and logging in 500 ms later. On
		// failure a dialog offers a retry that calls this method again.
		JuHeSdk.getInstance().doJuHeInit(activity, new OnInitCallBack() {

			@Override
			public void onInitSuccess(JSONObject info) {
				Log.d("h5game", "onInitSuccess , info = " + info);

				JuHeAdSDK.getInstance().initAdSDK(activity, new JuHeAdSDKInitCallback() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						Log.d("h5game","onSuccess:"+jsonObject);
					}

					@Override
					public void onFail(JSONObject jsonObject) {
						Log.d("h5game","onFail:"+jsonObject);
					}
				});

				// Without READ_PHONE_STATE the id is ANDROID_ID. With it, getDeviceId is tried
				// first, and ANDROID_ID is used when that returns null, empty or "null".
				if (ContextCompat.checkSelfPermission(activity,
						Manifest.permission.READ_PHONE_STATE)
						!= PackageManager.PERMISSION_GRANTED) {
					if(imei == null
							|| imei.equals("")
							|| imei.equals("null")){
						imei = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
					}
				} else {
					if(imei == null
							|| imei.equals("")
							|| imei.equals("null")) {
						TelephonyManager tm = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
						imei = tm.getDeviceId();

						if(imei == null
								|| imei.equals("")
								|| imei.equals("null")) {
							imei = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
						}
					}
				}

				try {
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
				}

				try {

					// getString throws when "serverid" is missing; juhe_type then keeps its old
					// value, initially "", and the game URL carries an empty type.
					juhe_type = info.getString("serverid");
					Log.d("h5game", "juhe_type === " + juhe_type);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The Timer fires on its own thread, so hiding the bar and starting login are
				// posted back to the UI thread.
				new Timer().schedule(new TimerTask() {

					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							public void run() {

								hideInitProcessBar();

								doSdkLogin();
							}
						});
					}
				}, 500);
			}

			@Override
			public void onInitFailed(String code, String msg, String data) {

				// Stops the simulated bar; a retry from the dialog calls doSdkInit but does not
				// restart the bar.
				hideInitProcessBar();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("提示");
						builder.setMessage("初始化失败！");
						builder.setPositiveButton("重试",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								doSdkInit();
							}
						});

						builder.setCancelable(true);
						builder.show();
					}
				});
			}
		});
	}

	private void doSdkLogin() {

		// The package id, app id and secret are reread from juhe_config.xml on every call, so any
		// params set by startChangeGame are replaced here.
		juhe_packageid = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml","JuHe_Package_Id");

		JuHeSdk.getInstance().doJuHeSetNewParams(
				juhe_packageid,
				JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppId"),
				JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppSecret"));
		JuHeSdk.getInstance().doJuHeLogin(new OnLoginCallBack() {

			@Override
			public void onLogoutSuccess(String msg) {
				// After a logout reported during this login the game is hidden, the bar is reset,
				// the logo is shown, and login starts again 1 s later.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.setVisibility(View.INVISIBLE);
						myProgressBar.setProgress(0);
						game_iv_logo.setVisibility(View.VISIBLE);
						new Timer().schedule(new TimerTask() {

							@Override
							public void run() {
								doSdkLogin();
							}
						}, 1000);

					}
				});
			}

			@Override
			public void onLoginSuccess(JuHeUserInfo info) {
				juhe_user_id = info.getJuhe_userid();
				juhe_accesstoken = info.getJuhe_token();

				// package_id is the current juhe_packageid, which startChangeGame can change,
				// while masterId is always read fresh from the config file.
				game_url = "https://apigateway.example/h5/game/newclient?" + "package_id="
						+ juhe_packageid+ "&juhe_token=" + juhe_accesstoken + "&juhe_userid="
						+ juhe_user_id + "&imei=" + imei + "&type=" + juhe_type
						+ "&device_type=" + "android" + "&appBuildVersion="
						+ JuHeUtils.getAppVersionCode(activity) + "&appVersion="
						+ JuHeUtils.getAppVersionName(activity) + "&bundleId="
						+ JuHeUtils.getBundleId(activity) + "&channeltype=" + "android001"
						+ "&masterId=" + JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");

				// Logs the URL with its first 44 characters removed and the token value replaced
				// by asterisks.
				Log.d("h5game", "game_url = " + game_url.substring(44).replace("&juhe_token=" + juhe_accesstoken, "&juhe_token=***"));

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.setVisibility(View.VISIBLE);
						myProgressBar.setVisibility(View.VISIBLE);
						game_iv_logo.setVisibility(View.VISIBLE);
						game_tv_loading1.setVisibility(View.VISIBLE);
						game_tv_loading2.setVisibility(View.VISIBLE);
						// Unlike startChangeGame, this path also shows the logo and loading texts,
						// which onProgressChanged hides again at 100.
						mWebView.loadUrl(game_url);

						String timestamp = (System.currentTimeMillis()/1000) + "";
						// This first report puts the login second in the second slot;
						// onPageLoadStopped fills the fourth and OnLoad the third, all under the
						// same clickId.
						clickId = juhe_user_id + timestamp;
						JuHeSdk.getInstance().doJuHeSendH5LoadingData(activity, clickId, timestamp, "0", "0");
					}
				});
			}

			@Override
			public void onLoginFailed(String code, String msg, String data) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("提示");
						builder.setMessage("登录失败！");
						builder.setPositiveButton("重试",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The retry goes through doSdkLogin, so it reloads the config
								// params and starts a normal login.
								doSdkLogin();
							}

						});

						builder.setCancelable(true);
						builder.show();

					}
				});
			}
		});
	}


	/**
	 * 切换小号
	 * 
	 * @param msg 参数
	 */
	@JavascriptInterface
	public void startChangeGame(final String msg) {
		Log.w("h5game", "startChangeGame, msg = " + msg);
		// If the JSON does not parse, the params and juhe_packageid stay unchanged, and the inside
		// login below still runs with the previous params.
		try {
			JSONObject jsonObject = new JSONObject(msg);
			JuHeSdk.getInstance().doJuHeSetNewParams(
					jsonObject.optString("packageid"),
					jsonObject.optString("appid"),
					jsonObject.optString("appsecret"));
			juhe_packageid = jsonObject.optString("packageid");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Success builds the same URL with the new package_id, while masterId still comes from the
		// config file; only the view and bar are shown, not the logo or texts. A failure retry
		// uses doSdkLogin, which restores the config params.
		JuHeSdk.getInstance().doJuHeInsideLogin(new OnLoginCallBack() {

			@Override
			public void onLogoutSuccess(String msg) {
				showToast("退出登录！");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.setVisibility(View.INVISIBLE);
						myProgressBar.setProgress(0);
						game_iv_logo.setVisibility(View.VISIBLE);
						new Timer().schedule(new TimerTask() {

							@Override
							public void run() {
								doSdkLogin();
							}
						}, 1000);
						
					}
				});
			}

			@Override
			public void onLoginSuccess(JuHeUserInfo info) {
				juhe_user_id = info.getJuhe_userid();
				juhe_accesstoken = info.getJuhe_token();

				game_url = "https://apigateway.example/h5/game/newclient?" + "package_id="
						+ juhe_packageid + "&juhe_token=" + juhe_accesstoken + "&juhe_userid="
						+ juhe_user_id + "&imei=" + imei + "&type=" + juhe_type
						+ "&device_type=" + "android" + "&appBuildVersion="
						+ JuHeUtils.getAppVersionCode(activity) + "&appVersion="
						+ JuHeUtils.getAppVersionName(activity) + "&bundleId="
						+ JuHeUtils.getBundleId(activity) + "&channeltype=" + "android001"
						+ "&masterId=" + JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");

				Log.d("h5game", "1 game_url = " + game_url.substring(44).replace("&juhe_token=" + juhe_accesstoken, "&juhe_token=***"));
								
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.setVisibility(View.VISIBLE);
						myProgressBar.setVisibility(View.VISIBLE);
						mWebView.loadUrl(game_url);

						String timestamp = (System.currentTimeMillis()/1000) + "";
						clickId = juhe_user_id + timestamp;
						JuHeSdk.getInstance().doJuHeSendH5LoadingData(activity, clickId, timestamp, "0", "0");
					}
				});
			}

			@Override
			public void onLoginFailed(String code, String msg, String data) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("提示");
						builder.setMessage("登录失败！");
						builder.setPositiveButton("重试",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								doSdkLogin();
							}
						});
			
						builder.setCancelable(true);
						builder.show();
					}
				});
			}
		});
	}

	/*
	 * 游戏加载完成
	 * 
	 * @param msg 参数
	 */
	@JavascriptInterface
	public void OnLoad(final String msg) {
		Log.d("h5game", "OnLoad, msg = " + msg);

		// Reports the page's own load-done signal with the current second in the third slot,
		// reusing the clickId from the most recent login.
		JuHeSdk.getInstance().doJuHeSendH5LoadingData(activity, clickId, "0", System.currentTimeMillis()/1000 + "", "0");
	}
	
	/**
	 * 注销账号 startLoginOut()
	 * 
	 * @param msg 参数
	 */
	@JavascriptInterface
	public void startLoginOut(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d("h5game", "startLoginOut, msg = " + msg);
				// A failed logout is ignored and the game stays as it is; success hides the game
				// and logs in again 1 s later, the same as the other logout paths.
				JuHeSdk.getInstance().doJuHeLogout(new OnLogoutCallBack() {

					@Override
					public void onLogoutSuccess(String msg) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWebView.setVisibility(View.INVISIBLE);
								myProgressBar.setProgress(0);
								game_iv_logo.setVisibility(View.VISIBLE);
								new Timer().schedule(new TimerTask() {

									@Override
									public void run() {
										doSdkLogin();
									}
								}, 1000);
								
							}
						});
					}

					@Override
					public void onLogoutFailed(String msg) {
					}
				});
			}
		});
	}

	/**
	 * 创建角色上报createRole()
	 * 
	 * @param msg 参数
	 */
	@JavascriptInterface
	public void startCreate(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d("h5game", "startCreate, msg = " + msg);
				JSONObject jsonObject;
				try {
					// getString throws on a missing key, so fields are updated in order until the
					// first missing one. E.g. without "server_name", roleid through serverid
					// change, servername keeps its old value, and nothing is submitted. Without
					// "role_create_time", all five fields change but nothing is submitted.
					jsonObject = new JSONObject(msg);
					roleid = jsonObject.getString("role_id");
					rolename = jsonObject.getString("role_name");
					rolelevel = jsonObject.getString("role_level");
					serverid = jsonObject.getString("server_id");
					servername = jsonObject.getString("server_name");

					JuHeGameData data = new JuHeGameData();
					data.setRoleCreateTime(jsonObject.getString("role_create_time"));
					data.setRoleId(jsonObject.getString("role_id"));
					data.setRoleLevel(jsonObject.getString("role_level"));
					data.setRoleName(jsonObject.getString("role_name"));
					data.setServerId(jsonObject.getString("server_id"));
					data.setServerName(jsonObject.getString("server_name"));
					JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_CREATE_ROLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 角色登陆上报enterRoom()
	 * 
	 * @param msg 参数
	 */
	@JavascriptInterface
	public void startLogin(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d("h5game", "startLogin, msg = " + msg);
				JSONObject jsonObject;
				try {
					// Same parsing and partial-update behaviour as startCreate; only the event
					// constant sent with the data differs.
					jsonObject = new JSONObject(msg);
					roleid = jsonObject.getString("role_id");
					rolename = jsonObject.getString("role_name");
					rolelevel = jsonObject.getString("role_level");
					serverid = jsonObject.getString("server_id");
					servername = jsonObject.getString("server_name");

					JuHeGameData data = new JuHeGameData();
					data.setRoleCreateTime(jsonObject.getString("role_create_time"));
					data.setRoleId(jsonObject.getString("role_id"));
					data.setRoleLevel(jsonObject.getString("role_level"));
					data.setRoleName(jsonObject.getString("role_name"));
					data.setServerId(jsonObject.getString("server_id"));
					data.setServerName(jsonObject.getString("server_name"));
					JuHeSdk.getInstance().doJuHeSubmitGameData(data,JuHeConstants.JUHE_DATA_ROLE_LOGIN);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 角色等级变化enterLevel()
	 *
	 * @param msg 参数
	 */
	@JavascriptInterface
	public void startLevel(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d("h5game", "startLevel, msg = " + msg);
				JSONObject jsonObject;
				try {
					// Same parsing as startCreate, submitted as a level-up event.
					jsonObject = new JSONObject(msg);
					roleid = jsonObject.getString("role_id");
					rolename = jsonObject.getString("role_name");
					rolelevel = jsonObject.getString("role_level");
					serverid = jsonObject.getString("server_id");
					servername = jsonObject.getString("server_name");

					JuHeGameData data = new JuHeGameData();
					data.setRoleCreateTime(jsonObject.getString("role_create_time"));
					data.setRoleId(jsonObject.getString("role_id"));
					data.setRoleLevel(jsonObject.getString("role_level"));
					data.setRoleName(jsonObject.getString("role_name"));
					data.setServerId(jsonObject.getString("server_id"));
					data.setServerName(jsonObject.getString("server_name"));
					JuHeSdk.getInstance().doJuHeSubmitGameData(data,JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 支付startPay()
	 *
	 * @param msg 参数
	 */
	@JavascriptInterface
	public void startPay(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d("h5game", "startPay, msg = " + msg);
				JSONObject jsonObject;
				try {
					// All five keys are required, and a missing one abandons the payment with only
					// a stack trace; "ext" is optional and defaults to "0".
					jsonObject = new JSONObject(msg);
					orderid = jsonObject.getString("game_pay_sn");
					productname = jsonObject.getString("product_name");
					price = jsonObject.getString("amount");
					product_id = jsonObject.getString("product_id");
					product_extends = jsonObject.getString("sign");

					// The amount is cut at the decimal point, not rounded: "6.00" becomes "6" and
					// "12.99" becomes "12".
					if(price.contains(".")) {
						price = price.substring(0, price.indexOf("."));
					}

					Log.d("h5game", "price = " + price);

					JuHePayInfo juhepay = new JuHePayInfo();
					juhepay.setProductName(productname);
					juhepay.setProductId(product_id);
					juhepay.setCpOrderId(orderid);
					juhepay.setProductDesc(productname);
					juhepay.setProductPrice(price);
					juhepay.setProductNumber("1");
					// 透传，支持自定义数据透传到游戏支付服务器（选填）
					juhepay.setExtra(jsonObject.optString("ext", "0"));

					// The role data comes from the last role report; if the page has sent none,
					// these are empty strings.
					juhepay.setRoleId(roleid);
					juhepay.setRoleName(rolename);
					juhepay.setRoleLevel(rolelevel);
					juhepay.setServerId(serverid);
					juhepay.setServerName(servername);
					// The payment result is only logged; nothing is sent back to the page.
					JuHeSdk.getInstance().doJuHePay(juhepay, new OnPayCallBack() {
						@Override
						public void onPaySuccess(String msg) {
							Log.d("h5game", "h5game pay success , msg = " + msg);
						}

						@Override
						public void onPayFailed(String errorCode,String errorMsg,String orderId){
							Log.d("h5game", "h5game pay failed, errorcode = " + errorCode + ", errorMsg = " + errorMsg);
						}


					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 聚合广告SDK showAdsense()
	 *
	 * @param msg 参数
	 */
	@JavascriptInterface
	public void showAdsense(final String msg) {
		Log.d("h5game", "showAdsense, msg = " + msg);
	}

	/**
	 * 聚合广告SDK createAdsenseOrder()
	 *
	 * @param msg 参数
	 */
	@JavascriptInterface
	public void createAdsenseOrder(final String msg) {
		Log.d("h5game", "createAdsenseOrder, msg = " + msg);

		try {
			// optString returns "" for missing keys, so only malformed JSON stops the ad;
			// incomplete fields are passed on as empty strings.
			JSONObject jsonObject = new JSONObject(msg);
			JuHeAdParams adParams = new JuHeAdParams();
			adParams.setExt_info1(jsonObject.optString("ext"));  //聚合 ads 后台预留 (透传参数)
			adParams.setIv_zone_id(jsonObject.optString("zone_id"));
			adParams.setOrder_id(jsonObject.optString("order_id")); //厂商订单号（游戏内生成的订单号，需要发送到游戏服务器，此订单号要唯一）
			// The reward count is fixed at one per ad.
			adParams.setReward_count("1");
			adParams.setReward_id(jsonObject.optString("reward_id"));
			adParams.setReward_name(jsonObject.optString("reward_name"));
			adParams.setRole_id(roleid);
			adParams.setRole_name(rolename);
			adParams.setServer_id(serverid);
			adParams.setServer_name(servername);
			adParams.setJuhe_userid(juhe_user_id);

			// Every listener callback is empty, so the page gets no ready, close, reward or
			// failure signal from this bridge.
			JuHeAdSDK.getInstance().showRewardVedioAdSDK(adParams, new JuHeRewardVedioAdListener() {
				@Override
				public void onReady() {

				}

				@Override
				public void onShow() {

				}

				@Override
				public void onClicked() {

				}

				@Override
				public void onClose() {

				}

				@Override
				public void onReward(JSONObject jsonObject) {

				}

				@Override
				public void onFail(String code, String msg) {

				}

			});


		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 打开论坛
	 *
	 * @param msg 参数
	 */
	@JavascriptInterface
	public void openBBS(final String msg) {
		Log.d("h5game", "openBBS = " + msg);
		// The page's message is only logged; the call always opens the SDK's game center.
		JuHeSdk.getInstance().doJuHeShowGameCenter();
	}

	private static boolean deleteDir(File dir) {
		// Depth-first: each child is deleted before its parent, and the first failure returns
		// false at once, leaving the rest in place. A plain file skips the loop and is deleted
		// directly.
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the SDK first, then to the Crosswalk view, which needs them for its own
		// pickers and intents.
		JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
		mWebView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		JuHeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	 
	@Override
	protected void onRestart() {
		super.onRestart();
		JuHeSdk.getInstance().onRestart(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		JuHeSdk.getInstance().onStart(this);
	}

	@Override
	protected void onResume() {
		Log.d("h5game", "Game onResume" );
		super.onResume();
		hideBottomUIMenu();
		JuHeSdk.getInstance().onResume(this);
		// The null check covers a resume that comes before onXWalkReady has created the view.
		if (mWebView != null) {
			// Resumes the page's JavaScript timers, which onPause stops, along with the view.
			mWebView.resumeTimers();
			mWebView.onShow();
		}
	}

	@Override
	protected void onPause() {
		Log.d("h5game", "Game onPause" );
		super.onPause();
		JuHeSdk.getInstance().onPause(this);
		if (mWebView != null) {
			// Pauses the page's JavaScript timers and hides the view while the activity is in the
			// background.
			mWebView.pauseTimers();
			mWebView.onHide();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		JuHeSdk.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		Log.d("h5game", "Game onDestroy" );
		super.onDestroy();
		JuHeSdk.getInstance().onDestroy(this);
		if (mWebView != null) {
			// The view is destroyed after the SDK has been told, and only if onXWalkReady ever set
			// it.
			mWebView.onDestroy();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		JuHeSdk.getInstance().onNewIntent(intent);
		if (mWebView != null) {
			// The intent goes to the SDK and to the view, for callbacks that come back through a
			// new intent.
			mWebView.onNewIntent(intent);
		}
	}

	public void showInitProcessBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("h5game", "startWaiting" );
				// Restarts from zero on each call; the timer has no initial delay and ticks every
				// 100 ms, e.g. after about 1 s the bar shows 20.
				initProcess = 0;
				initTimer = new Timer();
				initTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Log.d("h5game", "schedule ------" );
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Once initTimer is null or the value reaches 80, the ticks stop
								// changing the bar, although the timer keeps firing until it is
								// cancelled.
								if (initTimer != null && initProcess < 80) {
									initProcess = initProcess + 2;
									myProgressBar.setProgress(initProcess);
									myProgressBar.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}, 0,100);
			}
		});
	}

	public void hideInitProcessBar() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Log.d("h5game", "stopWaiting" );
				// The bar is set to 100, hidden, then set back to 0, so the next time it is shown
				// it starts empty.
				myProgressBar.setProgress(100);
				myProgressBar.setVisibility(View.GONE);
				myProgressBar.setProgress(0);
				game_tv_loading1.setVisibility(View.GONE);
				game_tv_loading2.setVisibility(View.GONE);
				// already stopped when init is retried after a failure
				if (initTimer != null) {
					initTimer.cancel();
				}
				initTimer = null;
			}
		});
	}

	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread because callers may be SDK callbacks running on other
				// threads.
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

			}
		});
	}

}
