/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt). It answers through events,
 * delivered on the main thread to the registered receivers' @Subscribe(event = N) methods: init 1,
 * login 4 with a new sid, logout 13, exit 15; pay answers unpaid (8, the player left), and 7 (paid)
 * only after a test's own call to answerPaidForTest. Role data is kept and logged. Calls before init
 * throw AliNotInitException.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

public class UCGameSdk {
	private static final String TAG = "ucsdk";
	private static final UCGameSdk sdk = new UCGameSdk();
	private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
	private boolean initialized;
	private boolean answerPaid;
	private SDKParams roleData;

	public static UCGameSdk defaultSdk() {
		return sdk;
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		Log.d(TAG, "initSdk " + params);
		initialized = true;
		send(1);
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		send(4, UUID.randomUUID().toString().replace("-", ""));
	}

	public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		send(13);
	}

	public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		check(activity);
		roleData = params;
		Log.d(TAG, "submitRoleData " + params);
	}

	public SDKParams getRoleData() {
		return roleData;
	}

	public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		Log.d(TAG, "pay " + params);
		send(answerPaid ? 7 : 8, new OrderInfo());
	}

	/** Only a test calls this, to have pay answer paid. */
	public void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		Log.d(TAG, "exit");
		send(15);
	}

	private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
		if (!initialized) {
			throw new AliNotInitException();
		}
		if (activity == null) {
			throw new AliLackActivityException();
		}
	}

	private void send(final int event, final Object... args) {
		Log.d(TAG, "event " + event + " " + Arrays.toString(args));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (SDKEventReceiver receiver : receivers) {
					for (Method method : receiver.getClass().getDeclaredMethods()) {
						Subscribe subscribe = method.getAnnotation(Subscribe.class);
						if (subscribe != null && subscribe.event() == event) {
							try {
								method.setAccessible(true);
								method.invoke(receiver, Arrays.copyOf(args, method.getParameterCount()));
							} catch (ReflectiveOperationException e) {
								throw new RuntimeException(e);
							}
						}
					}
				}
			}
		});
	}
}
