/*
 * Plays one whole session in order and prints what it sees instead of asserting: launch, device
 * and app info, login, role report, recharge, logout, the cancelled exit dialog and restart.
 * idle() drains the main looper after each step whose SDK answer is posted there. That answer then
 * reaches PlatformInfo and the native side before the next step runs.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the game's native side. Launches AppActivity under Robolectric, then calls each
 * job once as the game's scripts would. Run it with: mvn -q test -Dtest=NativeSide
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSide {

	@Test
	public void play() {
		// Sends Log output to standard output, so SDK and game logs appear between the prints.
		ShadowLog.stream = System.out;
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		idle();
		System.out.println("device " + PlatformInfo.getDeviceId() + " " + PlatformInfo.getDeviceModel() + " "
				+ PlatformInfo.getSimOperatorName() + " " + PlatformInfo.getDeviceSoftwareVersion() + " "
				+ PlatformInfo.getLocalMacAddress() + " network " + PlatformInfo.getNetworkType() + " ip "
				+ PlatformInfo.getIP());
		System.out.println("app " + PlatformInfo.getVersionCode() + " " + PlatformInfo.getVersionName() + " "
				+ PlatformInfo.getChannelId() + " " + PlatformInfo.getChannelID() + " " + PlatformInfo.getAvailMemory());
		PlatformInfo.clearMemory();
		PlatformInfo.login();
		idle();
		PlatformInfo.reportData("{\"status\":2,\"serverId\":\"1\",\"serverName\":\"s1\",\"roleId\":\"42\",\"roleName\":\"hero\","
				+ "\"roleLevel\":\"1\",\"roleCreateTime\":\"1500000000123\",\"roleUpLevelTime\":\"0\",\"vipLevel\":\"0\"}");
		PlatformInfo.recharge("{\"zoneId\":\"1\",\"money\":100,\"number\":\"1\",\"zoneName\":\"s1\",\"roleId\":\"42\","
				+ "\"roleName\":\"hero\",\"roleLevel\":\"1\",\"vipLevel\":\"0\"}");
		idle();
		PlatformInfo.logout();
		idle();
		System.out.println("exitGame " + PlatformInfo.exitGame());
		// Cancelling the SDK's exit dialog sends EXIT with code 0, so the game keeps running for
		// the restart step.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("exit dialog: " + shadowOf(dialog).getMessage() + " -> cancel");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		PlatformInfo.restart();
		// Under Robolectric the restart intent is recorded rather than launched, so it is read
		// back from the shadow.
		System.out.println("restart: " + shadowOf(activity).getNextStartedActivity());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
