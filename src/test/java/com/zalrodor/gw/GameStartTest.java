/*
 * Drives the app from launch to a running game under Robolectric and checks what each stage leaves
 * in views and logs. Most checks wait for log lines by tag, so the strings in these assertions
 * must match what the app logs. The platform and CDN servers must already be running; the
 * failed-init test stops the platform and starts it again in finally so later tests find it up.
 */
package com.zalrodor.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import cn.uc.gamesdk.UCGameSdk;

import standin.JuHePlatformServer;

/** Launch, SDK init, login and game start, page loading, lifecycle. */
public class GameStartTest extends GameTestSupport {

	@Test
	public void launchShowsLoadingScreenAndSetsUpTheWebView() throws Exception {
		host = GameHost.launch();
		assertEquals(View.VISIBLE, host.view("game_iv_logo").getVisibility());
		assertEquals(View.VISIBLE, host.view("game_tv_loading1").getVisibility());
		assertEquals(View.GONE, host.view("game_bg").getVisibility());
		assertTrue(GameHost.logged("kxd", "do UC init , UC_GAMEID = 900001"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "com.brivolor.aligames").isDirectory());
		awaitLog("h5game", "startWaiting");
		// Read once the waiting stage has begun; the sleep below does not idle the main looper, so
		// an unchanged value shows that the bar is updated only through the main thread.
		int progress = host.<ProgressBar>view("game_pb_loading").getProgress();
		Thread.sleep(300);
		assertEquals("the bar changes on the main thread only", progress, host.<ProgressBar>view("game_pb_loading").getProgress());
		await(() -> host.<ProgressBar>view("game_pb_loading").getProgress() > progress);
		await(() -> host.webView().getJavascriptInterface("android") != null);
		// The activity itself is the page's android object, so its annotated methods are what
		// host.call reaches.
		assertSame(host.activity, host.webView().getJavascriptInterface("android"));
		// The page stays hidden until login loads the game URL.
		assertEquals(View.INVISIBLE, host.webView().getVisibility());
	}

	@Test
	public void initGivesServerIdThenHidesProgressAndLogsIn() throws Exception {
		host = GameHost.launch();
		// Waits in stage order: channel init, the platform's server id, its success answer, and
		// then the start of login.
		awaitLog("kxd", "uc初始化成功");
		awaitLog("h5game", "juhe_type === ");
		awaitLog("h5game", "onSuccess:{\"code\":0");
		awaitLog("h5game", "stopWaiting");
		awaitLog("kxd", "do uc login");
	}

	@Test
	public void failedInitShowsDialogAndRetryInitsAgain() throws Exception {
		// With the platform down, the init POST fails through JuHeWebAction's error answer, so the
		// init failure dialog with its retry button must appear.
		JuHePlatformServer.stop();
		try {
			host = GameHost.launch();
			clickRetryOn("初始化失败！");
		} finally {
			// Restarted even when the test fails, so later tests find the platform up.
			JuHePlatformServer.start();
		}
		// After the retry, init succeeds against the restarted platform and login goes on to a
		// game URL.
		await(() -> url() != null);
	}

	@Test
	public void launchBroughtToFrontSkipsUcInitAndShowsInitFailure() throws Exception {
		// Adding FLAG_ACTIVITY_BROUGHT_TO_FRONT to the launch intent must lead to the init failure
		// dialog instead of the normal start.
		host = GameHost.launch(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		clickRetryOn("初始化失败！");
	}

	@Test
	public void loginLoadsTheGameUrlAndReportsLoading() throws Exception {
		started();
		// The server id logged during init must reappear as the type parameter of the game URL.
		String serverId = logValue("h5game", "juhe_type === ");
		assertTrue(url(), url().startsWith("https://apigateway.example/h5/game/newclient?package_id=1001&juhe_token="));
		assertTrue(url(), url().contains("&type=" + serverId + "&"));
		assertTrue(url(), url().contains("&appBuildVersion=100&appVersion=1.0.0&bundleId=com.brivolor.aligames&"));
		assertTrue(url(), url().endsWith("&masterId=1001"));
		assertEquals(View.VISIBLE, host.webView().getVisibility());
		awaitLog("juhe", "\"start_time\":\"1");
	}

	@Test
	public void pageLoadingHidesLoadingViewsAndReportsTheFinishedPage() throws Exception {
		started();
		// Two loading reports are expected for the first page before the logs are cleared, so the
		// checks below see only the second page's lines.
		await(() -> host.view("game_bg").getVisibility() == View.GONE && count("juhe", "h5 loading data sent") == 2);
		ShadowLog.clear();
		host.webView().loadUrl("https://apigateway.example/h5/game/page2");
		await(() -> GameHost.logged("juhe", "\"finish_time\":\"1"));
		assertTrue(GameHost.logged("h5game", "开始加载0"));
		assertTrue(GameHost.logged("h5game", "加载中50"));
		for (String view : new String[] {"game_pb_loading", "game_iv_logo", "game_bg", "game_tv_loading1", "game_tv_loading2"}) {
			assertEquals(view, View.GONE, host.view(view).getVisibility());
		}
		// A page call to OnLoad must send a report that carries load_time.
		host.call("OnLoad", "{}");
		awaitLog("juhe", "\"load_time\":\"1");
	}

	@Test
	public void lifecycleReachesTheContainer() throws Exception {
		started();
		ShadowLog.clear();
		// JuHeSdk logs each forwarded call under "juhe" with its name, and the loop below checks
		// for each one.
		host.controller.newIntent(new Intent());
		host.controller.pause().stop().restart().start().resume().pause().stop().destroy();
		for (String call : new String[] {"onNewIntent", "onPause", "onStop", "onRestart", "onStart", "onResume", "onDestroy"}) {
			assertTrue(call, GameHost.logged("juhe", call));
		}
		// A channel login started directly after destroy must not reach the app's login handling,
		// so no login success line may appear.
		UCGameSdk.defaultSdk().login(host.activity, null);
		awaitLog("ucsdk", "event 4");
		assertEquals("the destroyed container no longer listens", 0, count("kxd", "uc登录成功"));
	}
}
