/*
 * Adapts the UC game SDK to the IContainer interface. onCreate reads orientation and game id from
 * XML config, initialises the SDK and registers eventReceiver. The SDK's later events land in that
 * receiver, which forwards them to the callbacks stored by the matching doChannel method, so each
 * callback field must be set before its event arrives. doChannelInit polls the init flags on a
 * background thread, and payment first asks a signing server for a sign, then hands the SDK pay
 * call to mHandler. When the activity was only brought to front, mRepeatCreate makes the lifecycle
 * hooks skip all SDK work.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSdkContainer_UC implements IContainer {
	/**
	 * Callbacks saved by the doChannel methods and invoked later from eventReceiver; each stays
	 * null until its method has run.
	 */
	private OnInitCallBack icb;
	private OnChannelLoginCallback logincb;
	private OnLogoutCallBack logoutcb;
	private OnPayCallBack pcb;
	private OnAppExitCallBack exit;
	/**
	 * Chosen in onCreate from JuHe_Landscape and passed to the SDK in the init parameters.
	 */
	private UCOrientation orientation;
	private Activity activity;
	/**
	 * Order of the pay in progress; mHandler reads it when the signing response arrives, so a
	 * second doChannelPay before then replaces it.
	 */
	private JuHePayInfo payInfo;
	/**
	 * Read from channel_config.xml; it must parse as an int, or onCreate throws
	 * NumberFormatException.
	 */
	private String UC_GAMEID;
	private String pullupInfo;
	private String package_id;
	/**
	 * True when the launching intent carried FLAG_ACTIVITY_BROUGHT_TO_FRONT; the SDK is then never
	 * initialised or registered, and the lifecycle hooks return early.
	 */
	public boolean mRepeatCreate = false;
	
	/**
	 * Written by onCreate and eventReceiver and polled by the doChannelInit thread; volatile so
	 * that thread sees the writes. Init counts as finished once initSuccess is true or initFailure
	 * is non-null.
	 */
	public volatile boolean initSuccess = false;
	private volatile String initFailure = null;

	@Override
	public String getChannelSdkVersion() {
		return "9.2.4.4";
	}

	@Override
	public void onCreate(Activity activity) {
		this.activity = activity;
		// Any value other than exactly "false" selects landscape; readXmlMsg must return non-null
		// here, or equals throws.
		String landscape = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Landscape");
		if (landscape.equals("false")) {
			orientation = UCOrientation.PORTRAIT;
		} else {
			orientation = UCOrientation.LANDSCAPE;
		}
		UC_GAMEID=JuHeXmlTools.readXmlMsg(activity, "channel_config.xml",
				"CHANNEL_UC_GAMEID");
		Log.d("kxd", "do UC init , UC_GAMEID = " + UC_GAMEID
				);
		Intent intent = activity.getIntent();
		int flags = activity.getIntent().getFlags();
		// A launch that only brought an existing task forward skips init. Setting initFailure
		// makes the wait in doChannelInit end with a failure instead of polling on.
		if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				mRepeatCreate = true;
				initFailure = "brought to front, UC not initialised";
				return;
		}else{
			// Pull-up data from the launching intent, handed to the SDK as pullup_info.
			String pull = getPullupInfo(intent);
			Log.d("kxd", "pullupInfo in container, pullupInfo = " + pull);
			
			
			ParamInfo gameParamInfo = new ParamInfo();
			gameParamInfo.setGameId(Integer.parseInt(UC_GAMEID));
			gameParamInfo.setOrientation(orientation);
			SDKParams sdkParams = new SDKParams();
			sdkParams.put("gameParams", gameParamInfo);
			sdkParams.put("pullup_info",pull );// 设置拉起信息
			
			//1.SDK初始化
			try {
				// Success or failure normally arrives later through eventReceiver. Only a
				// missing-activity exception is reported here, and its text ends the doChannelInit
				// wait.
				UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
			} catch (AliLackActivityException e) {
				e.printStackTrace();
				initFailure = e.toString();
			}
		    //2.注册监听
			UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
		}
		
	}
	/**
	 * The SDK picks each handler by its Subscribe event code. The same instance must be passed to
	 * register and unregister.
	 */
	public SDKEventReceiver eventReceiver=new SDKEventReceiver()
	{
		@Subscribe(event = 1)
		private void onInitSucc() {					
			Log.d("kxd", "uc初始化成功");
			initSuccess = true;
		}

		@Subscribe(event = 2)
		private void onInitFailed(String msg) {
			Log.d("kxd", "uc初始化失败:" + msg);
			initSuccess = false;
			initFailure = msg;
		}

		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			Log.d("kxd", "uc登录成功,sid:" + sid);
			// Only the session id is known at this point: user id and name stay empty, and the
			// device id field holds the fixed tag "uc".
			ChannelUserInfo cuif = new ChannelUserInfo();
			cuif.setChannel_deviceid("uc");
			cuif.setChannel_token(sid);
			cuif.setChannel_userid("");
			cuif.setChannel_username("");
			logincb.onLoginSuccess(cuif);
		}

		@Subscribe(event = 5)
		private void onLoginFailed(String msg) {
			Log.d("kxd", "uc登录失败:" + msg);
			logincb.onLoginFailed("-1", msg, "");
		}

		@Subscribe(event = 13)
		private void onLogoutSucc() {
			Log.d("kxd", "uc退出账号成功");
			logoutcb.onLogoutSuccess("channel ucsdk logout");
		}

		@Subscribe(event = 14)
		private void onLogoutFailed() {
			Log.d("kxd", "uc退出账号失败");
		}

		@Subscribe(event = 15)
		private void onExitSucc() {
			// Notifies the exit callback, then finishes the activity and ends the process; nothing
			// after System.exit runs.
			Log.d("kxd", "ucSDK退出");
			Log.d("kxd", "uc doChannelAppExit  code == MiErrorCode.MI_XIAOMI_EXIT");
			exit.ChannelSDKExit();
			activity.finish();  			 
			Process.killProcess(Process.myPid());  
			System.exit(0);  
		}
		
		@Subscribe(event = 16)
		private void onExitCanceled() {
			Log.d("kxd", "uc放弃退出，继续游戏");
		}
		
		// Both this handler and the next report success to pcb with the same text.
		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderInfo) {
			Log.i("kxd", "uc pay create succ");
			pcb.onPaySuccess("uc pay success");
		};
		
		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo) {
			Log.i("kxd", "uc pay exit");
			pcb.onPaySuccess("uc pay success");
		};
	};
	
	private String getPullupInfo(Intent intent){
		// Prefers the intent's data URI string and falls back to the "data" extra only when that
		// is null or empty; the result may still be null.
		String pullupInfo = intent.getDataString();
		if(TextUtils.isEmpty(pullupInfo)){
			pullupInfo = intent.getStringExtra("data");
		}
		return pullupInfo;
	}
	@Override
	public void onStart(Activity activity) {
		// This and the following lifecycle hooks only check mRepeatCreate and forward nothing else
		// to the SDK.
		if (mRepeatCreate) {
			return;
		}
	}

	@Override
	public void onRestart(Activity activity) {
		if (mRepeatCreate) {
			return;
		}
	}

	@Override
	public void onPause(Activity activity) {
		if (mRepeatCreate) {
			return;
		}
	}

	@Override
	public void onResume(Activity activity) {
		if (mRepeatCreate) {
			return;
		}
	}

	@Override
	public void onStop(Activity activity) {
		if (mRepeatCreate) {
			return;
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		// The receiver is unregistered only when onCreate registered it, that is, when this was
		// not a repeated create.
		if (!mRepeatCreate) {
			UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mRepeatCreate) {
			return;
		}
		
	}
	@Override
	public void onNewIntent(Intent intent) {
		if (mRepeatCreate) {
			return;
		}
		
	}
	@Override
	public void onBackPressed(Activity activity) {
		
	}
	@Override
	public void doChannelInit(final Activity activity, final OnInitCallBack icb) {
		this.activity = activity;
		this.icb = icb;
		Log.d("kxd", "do UC init"
				);

		// wait for the SDK init event, then report success or failure
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Checks every 500 ms with no timeout. Whichever callback follows runs on this
				// background thread, not the UI thread.
				while (initSuccess!=true && initFailure == null) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (initSuccess) {
					icb.onInitSuccess(null);
				} else {
					icb.onInitFailed("-1", initFailure, "");
				}
			}
		}).start();
	}

	@Override
	public void doChannelLogin(OnChannelLoginCallback lcb) {
		Log.d("kxd", "do uc login");
		// Stored before login so eventReceiver's login events find it; the two exceptions are only
		// printed, and no callback fires for them.
		logincb = lcb;
		try {
			UCGameSdk.defaultSdk().login(activity, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doChannelLogout(OnLogoutCallBack lcb) {
		Log.d("kxd", "do uc logout");
		// Stored before logout so onLogoutSucc can report through it; exceptions are only printed.
		logoutcb = lcb;
		try {
			UCGameSdk.defaultSdk().logout(activity, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doChannelShowFloat() {
		Log.d("kxd", "do uc ShowFloat");
	}

	@Override
	public void doChannelHideFloat() {
		Log.d("kxd", "do uc HideFloat");
	}

	@Override
	public void doChannelPay(final JuHePayInfo payInfo, final OnPayCallBack pcb) {
		Log.d("kxd", "do uc Pay");
		this.payInfo  = payInfo;
		this.pcb      = pcb;
		// Re-read from juhe_config.xml on every pay.
		this.package_id = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
		// Form body for the signing request, e.g. order A1, user 42, package 7, price 6 gives
		// order_id=A1&channel_userid=42&package_id=7&amount=6.
		final String param_uc = 
		"order_id="+payInfo.getJuHeOrderId()+
		"&channel_userid="+JuHeUserInfo.getInstance().getChannel_userid()+
		"&package_id="+this.package_id+
		"&amount="+payInfo.getProductPrice();
		// The response is parsed as JSON and forwarded only when its success field is true; a
		// false value or an unparsable body is only logged, and pcb is not called.
		JuHeWebAction.getInstance().doPostAction("http://signapi.example/api/sign/sign/platform/UC", param_uc,
				new JuHeWebResult() {
					@Override
					public void result(String resultdata) {
						try {
							JSONObject json_res = new JSONObject(resultdata);
							if(json_res.getBoolean("success")){
								// Hands the response to mHandler so the SDK pay call runs on the
								// thread of the looper that mHandler is bound to.
								Message msg=new Message();
                                msg.what=MSG_PAY_SUCCESS;
                                msg.obj=resultdata;
                                mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}

	@Override
	public void doChannelSubmitGameData(JuHeGameData ragd, String type) {
		Log.d("kxd", "do uc SubmitGameData " + type);
	    SDKParams sdkParams=new SDKParams();
	    try {
			sdkParams.put("roleId", ragd.getRoleId());
			sdkParams.put("roleName", ragd.getRoleName());
			// Level and creation time must be numeric strings; Long.parseLong throws
			// NumberFormatException, which is not caught here.
			sdkParams.put("roleLevel", Long.parseLong(ragd.getRoleLevel()));
			sdkParams.put("roleCTime", Long.parseLong(ragd.getRoleCreateTime()));
			sdkParams.put("zoneId", ragd.getServerId());
			sdkParams.put("zoneName", ragd.getServerName());
			UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
		}catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} 
	}
	private static final int MSG_PAY_SUCCESS =1;
	/**
	 * Bound to the looper of the thread that constructs this object; it processes only
	 * MSG_PAY_SUCCESS.
	 */
	private Handler mHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case MSG_PAY_SUCCESS:
                    try {
                        // The order id serves as both callbackInfo and cpOrderId, and the signing
                        // response's notifyurl and message fields become notifyUrl and sign.
                        JSONObject json_res= new JSONObject(msg.obj.toString());
                        SDKParams sdkParams=new SDKParams();
                        sdkParams.put("callbackInfo", payInfo.getJuHeOrderId());
                        sdkParams.put("notifyUrl", json_res.getString("notifyurl"));
                        sdkParams.put("amount", payInfo.getProductPrice());
                        sdkParams.put("cpOrderId", payInfo.getJuHeOrderId());
                        sdkParams.put("accountId", JuHeUserInfo.getInstance().getChannel_userid());
                        sdkParams.put("signType", "MD5");
                        sdkParams.put("sign", json_res.getString("message"));
                        try {
                            // Any exception from the SDK pay call is only printed; pcb hears only
                            // from eventReceiver.
                            UCGameSdk.defaultSdk().pay(activity, sdkParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
	@Override
	public void doChannelAppExit(OnAppExitCallBack ecb) {
		// Stored so onExitSucc can notify it before the process ends.
		exit = ecb;
		try {
			UCGameSdk.defaultSdk().exit(activity, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The operations from here to the end are empty no-ops for this channel.
	 */
	@Override
	public void doChannelShowGameCenter() {
	}

	@Override
	public void doChannelSwitchAccount(OnLogoutCallBack lcb) {
	}

	@Override
	public void doChannelShowFloat(Activity activity) {
		
	}

	@Override
	public void doChannelShiMing(int role, OnShiMingCallBack shicb) {
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
	}
}
