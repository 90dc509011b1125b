/*
 * Checks each PlatformInfo job under Robolectric against the ZSwanCore and ShadowPlatformInfo from
 * stubs. ShadowPlatformInfo keeps every native callback in order, and ZSwanCore logs each request
 * under its tag. Tests read results back through reply (the nth native call as JSON), lastLog, and
 * sdkMap (the HashMap that ZSwanCore logged). SDK answers are posted to the main looper, so a test
 * calls idle() before reading anything they produce, and launch resets the static state that would
 * otherwise carry over between tests.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Each job from AppActivity's start, with the SDK and native-side stand-ins from stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformInfoTest {

	private AppActivity activity;

	@Before
	public void launch() {
		// The recorded calls are static, so without this, reply indexes would count calls from
		// earlier tests.
		ShadowPlatformInfo.calls.clear();
		// Blanked so that the platform and channel checks prove this launch read them, not an
		// earlier test.
		PlatformInfo.mPlatform = PlatformInfo.mChannel = "";
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void startReadsChannelAndInitialisesSdk() {
		assertEquals("zswan", PlatformInfo.mPlatform);
		assertEquals("zswan_official", PlatformInfo.mChannel);
		assertTrue(PlatformInfo.mIsInit && PlatformInfo.mIsExit);
	}

	@Test
	public void loginSendsAccountToNativeSide() throws JSONException {
		PlatformInfo.login();
		idle();
		JSONObject reply = reply(0, "LoginCallback");
		assertEquals(0, reply.getInt("ret"));
		JSONObject loginData = reply.getJSONObject("loginData");
		assertEquals("zswan", loginData.getString("loginfrom"));
		assertEquals("zswan_official", loginData.getString("channel"));
		assertFalse(loginData.getString("openId").isEmpty() || loginData.getString("accessToken").isEmpty());
		assertEquals("showFolatcent: floating menu shown", lastLog("ZSwanCore", "showFolatcent"));
	}

	@Test
	public void loginBeforeInitOrFailedGivesMinusThree() throws JSONException {
		// With both flags false, login must reply -3 and show a dialog at once, without waiting
		// for any SDK answer. A failed LOGIN answer (code 0) must also give -3.
		initFailed();
		PlatformInfo.login();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(-3, reply(0, "LoginCallback").getInt("ret"));
		PlatformInfo.onLoginCallback(0, new Bundle());
		assertEquals(-3, reply(1, "LoginCallback").getInt("ret"));
	}

	@Test
	public void logoutSendsLogoutThenNewAccount() throws JSONException {
		PlatformInfo.login();
		idle();
		PlatformInfo.logout();
		idle();
		// ZSwanCore answers a change of account with LOGOUT, then CHANGE_ACCOUNT, so one login and
		// one logout give three native calls. Each account gets a random uid, so the two openIds
		// differ.
		assertEquals(3, ShadowPlatformInfo.calls.size());
		assertEquals(0, reply(1, "LogoutCallback").getInt("ret"));
		JSONObject second = reply(2, "LoginCallback");
		assertEquals(0, second.getInt("ret"));
		assertNotEquals(reply(0, "LoginCallback").getJSONObject("loginData").getString("openId"),
				second.getJSONObject("loginData").getString("openId"));
	}

	@Test
	public void failedSwitchGivesMinusOneAndFailedLogoutNothing() throws JSONException {
		// A failed LOGOUT (code 0) must reach the native side not at all, while a failed
		// CHANGE_ACCOUNT sends LoginCallback with -1.
		PlatformInfo.onLoginOutCallback(0, new Bundle());
		assertTrue(ShadowPlatformInfo.calls.isEmpty());
		PlatformInfo.onChangeAccountCallback(0, new Bundle());
		assertEquals(-1, reply(0, "LoginCallback").getInt("ret"));
	}

	@Test
	public void rechargeHandsOrderToSdk() {
		PlatformInfo.recharge("{\"zoneId\":\"3\",\"money\":105,\"number\":\"1\",\"zoneName\":\"s3\",\"roleId\":\"42\","
				+ "\"roleName\":\"hero\",\"roleLevel\":\"7\",\"vipLevel\":\"2\"}");
		idle();
		HashMap<String, String> order = sdkMap("pay ");
		assertEquals("3", order.get("server"));
		// Money is expected in tenths, rounded down: 105 gives 10, and so does goodsId, while
		// goodName keeps the full 105. In the next test 60 gives 6.
		assertEquals("10", order.get("money"));
		assertEquals("10", order.get("goodsId"));
		assertEquals("105元宝", order.get("goodName"));
		assertEquals(Arrays.asList("42", "hero", "7", "2", "s3"), Arrays.asList(order.get("roleid"),
				order.get("rolename"), order.get("roleLevel"), order.get("vipLevel"), order.get("serverName")));
		assertEquals(order.get("gameOrder"), order.get("pext"));
		// ZSwanCore answers every pay with code 0, so the newest TG_TYCQ log starting with 支付 must
		// be the failure one.
		assertEquals("支付失败", lastLog("TG_TYCQ", "支付"));
	}

	@Test
	public void rechargeWithoutNumberKeepsDefaultsAfterIt() {
		// Without "number", server and money still follow the JSON. The role fields and serverName
		// must keep their defaults, even though roleId and zoneName are given.
		PlatformInfo.recharge("{\"zoneId\":\"3\",\"money\":60,\"zoneName\":\"s3\",\"roleId\":\"42\"}");
		HashMap<String, String> order = sdkMap("pay ");
		assertEquals("3", order.get("server"));
		assertEquals("6", order.get("money"));
		assertEquals(Arrays.asList("222", "111", "111", "1", "zoneName"), Arrays.asList(order.get("roleid"),
				order.get("rolename"), order.get("roleLevel"), order.get("vipLevel"), order.get("serverName")));
	}

	@Test
	public void reportDataSendsOneEventPerStatus() {
		List<String> events = new ArrayList<String>();
		for (int status : new int[] {2, 3, 4, 5, 6, 1}) {
			// Cleared for each status so that the previous status's log is not taken for this one.
			// Status 1 sends nothing, so lastLog gives null and no event is added.
			ShadowLog.clear();
			PlatformInfo.reportData(role(status, "1500000000", "1500000000"));
			String sent = lastLog("ZSwanCore", "sendInfoAboutGame");
			if (sent != null) {
				// The line reads "sendInfoAboutGame <event> {...}", so the second word is the
				// event.
				events.add(sent.split(" ")[1]);
			}
		}
		assertEquals(Arrays.asList("createRoleInfo", "postRoleLevel", "loginServerBefore", "enterGameView",
				"loginServer"), events);
	}

	@Test
	public void reportDataReplacesShortTimesAndCutsLongOnes() {
		PlatformInfo.reportData(role(2, "1500000000123", "123"));
		HashMap<String, String> info = sdkMap("sendInfoAboutGame createRoleInfo");
		// A 13-digit time is cut to its first 10 digits (1500000000123 becomes 1500000000). The
		// 3-digit "123" must be replaced by a 10-digit value beginning 100000.
		assertEquals("1500000000", info.get("roleCTime"));
		assertTrue(info.get("roleLevelMTime"), info.get("roleLevelMTime").matches("100000\\d{4}"));
		assertEquals("42", info.get("roleid"));
	}

	@Test
	public void exitGameShowsSdkExitAndCancelKeepsRunning() {
		assertTrue(PlatformInfo.exitGame());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click goes out through the main looper to ZSwanCore's listener as EXIT with code 0,
		// which must leave the Activity running.
		idle();
		assertFalse(activity.isFinishing());
		assertEquals("退出失败", lastLog("TG_TYCQ", "退出"));
	}

	@Test
	public void exitGameBeforeInitStartsNothing() {
		initFailed();
		assertFalse(PlatformInfo.exitGame());
		// Before init, exitGame returns false, and no dialog has been shown during the test.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void restartStartsGameAnew() {
		PlatformInfo.restart();
		assertEquals(AppActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deviceInfoComesFromDevice() throws Exception {
		// The values are set on the TelephonyManager that PlatformInfo itself holds, so its
		// getters read them back.
		shadowOf(PlatformInfo.mTeleManager).setDeviceId("356938035643809");
		shadowOf(PlatformInfo.mTeleManager).setNetworkOperatorName("Carrier");
		shadowOf(PlatformInfo.mTeleManager).setDeviceSoftwareVersion("01");
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals(Arrays.asList("356938035643809", "Carrier", "01", Build.MODEL, "0a:1b:2c:3d:4e:5f", "192.168.1.20"),
				Arrays.asList(PlatformInfo.getDeviceId(), PlatformInfo.getSimOperatorName(),
						PlatformInfo.getDeviceSoftwareVersion(), PlatformInfo.getDeviceModel(),
						PlatformInfo.getLocalMacAddress(), PlatformInfo.getIP()));
		// A blank id must fall back to the current time in milliseconds. Robolectric's clock stays
		// still unless advanced, so both reads agree.
		shadowOf(PlatformInfo.mTeleManager).setDeviceId(" ");
		assertEquals(String.valueOf(ShadowSystem.currentTimeMillis()), PlatformInfo.getDeviceId());
	}

	@Test
	public void networkTypeFollowsActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		// Wi-Fi maps to 1000, mobile to 2 and no active network to -1.
		assertEquals(1000, PlatformInfo.getNetworkType());
		shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		assertEquals(2, PlatformInfo.getNetworkType());
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals(-1, PlatformInfo.getNetworkType());
	}

	private static NetworkInfo network(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void appAndChannelInfo() {
		assertEquals(1, PlatformInfo.getVersionCode());
		assertEquals("1.0.0", PlatformInfo.getVersionName());
		assertEquals("zswan", PlatformInfo.getChannelID());
		assertEquals("000000000", PlatformInfo.getChannelId());
		assertEquals(1024 * 1024, PlatformInfo.getAvailMemory());
	}

	private static void initFailed() {
		// Both flags false: the state left by an INIT answer whose code was not 1.
		PlatformInfo.mIsInit = PlatformInfo.mIsExit = false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String role(int status, String createTime, String upLevelTime) {
		return "{\"status\":" + status + ",\"serverId\":\"1\",\"serverName\":\"s1\",\"roleId\":\"42\",\"roleName\":\"hero\","
				+ "\"roleLevel\":\"7\",\"roleCreateTime\":\"" + createTime + "\",\"roleUpLevelTime\":\"" + upLevelTime
				+ "\",\"vipLevel\":\"2\"}";
	}

	/** The call at index that reached the native side, checked to be callback, as JSON. */
	private static JSONObject reply(int index, String callback) throws JSONException {
		// index counts native calls from the start of the test. A call from the wrong callback
		// fails with the whole call as the message. The JSON is whatever follows the name and one
		// space.
		String call = ShadowPlatformInfo.calls.get(index);
		assertTrue(call, call.startsWith(callback + " "));
		return new JSONObject(call.substring(callback.length() + 1));
	}

	private static String lastLog(String tag, String prefix) {
		// Ends holding the last match, so a repeated request gives the newest message; null when
		// nothing matches.
		String last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				last = item.msg;
			}
		}
		return last;
	}

	/** The map that the SDK stand-in logged after prefix. */
	private static HashMap<String, String> sdkMap(String prefix) {
		String log = lastLog("ZSwanCore", prefix);
		HashMap<String, String> map = new HashMap<String, String>();
		// Parses HashMap's "{k=v, k=v}" text between the first '{' and the last character. Values
		// must not contain ", ", and split's limit of 2 keeps any '=' inside a value. With no
		// matching log this throws NullPointerException.
		for (String pair : log.substring(log.indexOf('{') + 1, log.length() - 1).split(", ")) {
			String[] keyValue = pair.split("=", 2);
			map.put(keyValue[0], keyValue[1]);
		}
		return map;
	}
}
