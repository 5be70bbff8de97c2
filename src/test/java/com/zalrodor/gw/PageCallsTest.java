/*
 * Drives the app as its page would. Each test launches the app, makes one or more page calls
 * through host.call with a JSON argument, and waits for the log line, URL, dialog or SDK state
 * that the call should lead to. The stub UC SDK, ad SDK and platform server answer these calls.
 * The tests check what the app sends them and how it reacts to their answers, including refused,
 * malformed and empty input and the exit path of the BACK key.
 */
package com.zalrodor.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import java.security.Permission;

import org.junit.Test;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

/** The page's calls through "android", and the BACK key. */
public class PageCallsTest extends GameTestSupport {
	/**
	 * Role JSON for the role calls. The %d is filled with the role level, and all values are
	 * strings that the app turns into numbers: "2" becomes 2L and the create time becomes
	 * 1700000000L, as the levelUp test checks.
	 */
	private static final String ROLE = "{\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_level\":\"%d\",\"server_id\":\"s1\","
			+ "\"server_name\":\"Server 1\",\"role_create_time\":\"1700000000\"}";

	@Test
	public void startClearCaheClearsTheWebViewCache() throws Exception {
		started();
		host.call("startClearCahe", "");
		awaitLog("xwalk", "clearCache true");
	}

	@Test
	public void startChangeGameLogsInAgainUnderTheNewPackage() throws Exception {
		started();
		host.call("startChangeGame", "{\"packageid\":\"1002\",\"appid\":\"20002\",\"appsecret\":\"s2\"}");
		// The trailing & keeps "package_id=1002" from matching a longer id such as 10021, and
		// shows that the new login uses the new package.
		await(() -> url().contains("package_id=1002&"));
	}

	@Test
	public void refusedChangeGameShowsLoginFailedAndRetryLogsIn() throws Exception {
		started();
		String first = url();
		// The empty appid leaves a required field empty, which the platform server in stubs
		// refuses, so login fails. After the retry the URL must carry package 1001 again, not
		// 1003.
		host.call("startChangeGame", "{\"packageid\":\"1003\",\"appid\":\"\",\"appsecret\":\"s3\"}");
		clickRetryOn("登录失败！");
		await(() -> !url().equals(first));
		assertTrue(url(), url().contains("package_id=1001&"));
	}

	@Test
	public void startLoginOutHidesThePageAndLogsInAgain() throws Exception {
		started();
		String first = url();
		host.call("startLoginOut", "{}");
		awaitLog("kxd", "uc退出账号成功");
		// Between logging out and the next login the page stays hidden; it shows again only once
		// the new URL is loaded.
		assertEquals(View.INVISIBLE, host.webView().getVisibility());
		await(() -> !url().equals(first));
		assertEquals(View.VISIBLE, host.webView().getVisibility());
		// The second &-separated part of the URL must change. The UC stub's login sends a fresh
		// random sid each time, so a new login gives a new value there.
		assertNotEquals(first.split("&")[1], url().split("&")[1]);
	}

	@Test
	public void roleCallsSendRoleDataWithTheirType() throws Exception {
		started();
		host.call("startCreate", String.format(ROLE, 1));
		awaitLog("kxd", "do uc SubmitGameData createRole");
		host.call("startLogin", String.format(ROLE, 1));
		awaitLog("kxd", "do uc SubmitGameData enterServer");
		host.call("startLevel", String.format(ROLE, 2));
		awaitLog("kxd", "do uc SubmitGameData levelUp");
		// The stub keeps only the last submitted role data, so this is the levelUp call's data,
		// with level 2.
		SDKParams data = UCGameSdk.defaultSdk().getRoleData();
		assertEquals(2L, data.get("roleLevel"));
		assertEquals(1700000000L, data.get("roleCTime"));
		assertEquals("r1", data.get("roleId"));
		assertEquals("Server 1", data.get("zoneName"));
	}

	@Test
	public void startPayOrdersSignsAndPaysThroughUc() throws Exception {
		started();
		// Amount "6.00" must reach UC as amount=6. The regex's backreference makes callbackInfo
		// and cpOrderId the same JH order id. The sign must be 32 lowercase hex digits, and the
		// notify URL is the one the platform built for package 1001.
		host.call("startPay", "{\"game_pay_sn\":\"cp1\",\"product_name\":\"Gems\",\"amount\":\"6.00\",\"product_id\":\"p6\",\"sign\":\"x\"}");
		awaitLog("h5game", "h5game pay success , msg = uc pay success");
		String pay = logValue("ucsdk", "pay {");
		assertTrue(pay, pay.matches("accountId=uc\\w+, amount=6, callbackInfo=(JH\\w+), cpOrderId=\\1, "
				+ "notifyUrl=http://signapi.example/api/pay/notify/UC/1001, sign=[0-9a-f]{32}, signType=MD5}"));
		// The stub answers unpaid by default, which the app logs as leaving pay.
		assertTrue(GameHost.logged("kxd", "uc pay exit"));

		// The stub is one shared instance, so the paid answer is reset in finally even when the
		// wait fails; otherwise later pays in the same run would be answered paid.
		UCGameSdk.defaultSdk().answerPaidForTest(true);
		try {
			host.call("startPay", "{\"game_pay_sn\":\"cp2\",\"product_name\":\"Gems\",\"amount\":\"6\",\"product_id\":\"p6\",\"sign\":\"x\"}");
			awaitLog("kxd", "uc pay create succ");
		} finally {
			UCGameSdk.defaultSdk().answerPaidForTest(false);
		}

		// An empty amount is refused before UC is reached, so of the three pays only the first two
		// log "do uc Pay".
		host.call("startPay", "{\"game_pay_sn\":\"cp3\",\"product_name\":\"Gems\",\"amount\":\"\",\"product_id\":\"p6\",\"sign\":\"x\"}");
		awaitLog("h5game", "h5game pay failed, errorcode = -1, errorMsg = amount is empty");
		assertEquals(2, count("kxd", "do uc Pay"));
	}

	@Test
	public void adsenseCallsAskForARewardedVideoWithRoleAndUser() throws Exception {
		started();
		host.call("showAdsense", "{}");
		assertTrue(GameHost.logged("h5game", "showAdsense, msg = {}"));
		// The role created here supplies role_id, role_name, server_id and server_name to the ad
		// order below.
		host.call("startCreate", String.format(ROLE, 1));
		host.call("createAdsenseOrder", "{\"ext\":\"e\",\"zone_id\":\"z1\",\"order_id\":\"o1\",\"reward_id\":\"g\",\"reward_name\":\"Gold\"}");
		String asked = logValue("juhead", "showRewardVedioAdSDK ");
		// reward_count=1 is added by the app rather than given by the page. juhe_userid is the
		// digits-only id from the platform's login answer. The key order is the order in which the
		// app sets the values.
		assertTrue(asked, asked.matches("\\{ext_info1=e, iv_zone_id=z1, order_id=o1, reward_count=1, reward_id=g, reward_name=Gold, "
				+ "role_id=r1, role_name=Hero, server_id=s1, server_name=Server 1, juhe_userid=\\d+}: no ad filled"));
	}

	@Test
	public void openBbsReachesTheGameCenter() throws Exception {
		started();
		host.call("openBBS", "{}");
		assertTrue(GameHost.logged("h5game", "openBBS = {}"));
	}

	@Test
	public void malformedJsonDoesNothing() throws Exception {
		started();
		for (String call : new String[] {"startCreate", "startLogin", "startLevel", "startPay", "createAdsenseOrder"}) {
			host.call(call, "{bad");
		}
		// Used only as a pause of 300: the condition is never true and the result is ignored,
		// which gives any posted work time to run before the counts are read.
		GameHost.await(() -> false, 300);
		// The sum is zero only if none of the malformed calls submitted role data, placed a
		// platform order or asked for an ad.
		assertEquals(0, count("kxd", "SubmitGameData") + count("juhe", "platform order") + count("juhead", "showRewardVedioAdSDK"));
	}

	@Test
	public void backAsksUcToExitAndTheGameIsToldBeforeTheProcessEnds() throws Exception {
		started();
		// The key event goes to the focused view, so the web view must hold focus for host.back()
		// to reach the app's handling.
		assertTrue("the key goes through MyXwalkView", host.webView().isFocused());
		// A manager that allows everything but exit turns the app's System.exit into a
		// SecurityException. The test JVM keeps running, and the exit status can be checked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			host.back();
			// Waits up to 1000 for the exit; if none comes, the test fails.
			GameHost.await(() -> false, 1000);
			fail("the process goes on");
		} catch (RuntimeException e) {
			Throwable cause = e;
			while (!(cause instanceof SecurityException)) {
				cause = cause.getCause();
			}
			assertEquals("exit 0", cause.getMessage());
		} finally {
			// Removed in finally so that later tests in the same JVM run with no security manager
			// again.
			System.setSecurityManager(null);
		}
		// Checked after the exit: UC's exit ran, the activity is finishing, and the game was told
		// of a channel exit but not of a game exit.
		assertTrue(GameHost.logged("ucsdk", "exit"));
		assertTrue(host.activity.isFinishing());
		assertTrue(GameHost.logged("kxd", "ChannelSDKExit"));
		assertFalse(GameHost.logged("kxd", "GameExit"));
	}
}
