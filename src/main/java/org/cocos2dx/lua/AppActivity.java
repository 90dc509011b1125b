/*
 * Starts the game: onCreate hands this Activity to PlatformInfo, then initialises ZSwanCore with a
 * listener that routes each answer by its kind to a static PlatformInfo handler, passing code and
 * Bundle on unchanged. INIT is the one exception: code 1 sets both of PlatformInfo's flags here.
 * restartApp reads the Activity back from PlatformInfo.mContext.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mayisdk.msdk.ZSwanCore;
import com.mayisdk.msdk.api.listener.ZSwanCoreListener;

/**
 * The launcher Activity: hands itself to PlatformInfo, initialises the SDK and passes each SDK
 * result on to PlatformInfo's handlers.
 */
public class AppActivity extends Activity {

	private static final String TAG = "TG_TYCQ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before init, so PlatformInfo already holds this Activity whenever an SDK
		// answer reaches its handlers.
		PlatformInfo.setContext(this);
		ZSwanCore.getInstance().init(this, new ZSwanCoreListener() {
			@Override
			public void onCallback(int kind, int code, Bundle data) {
				Log.d(TAG, "onCallback:" + kind + " " + code);
				switch (kind) {
				case ZSwanCoreListener.INIT:
					if (code == 1) {
						PlatformInfo.mIsInit = true;
						PlatformInfo.mIsExit = true;
					}
					break;
				case ZSwanCoreListener.LOGIN:
					PlatformInfo.onLoginCallback(code, data);
					break;
				case ZSwanCoreListener.LOGOUT:
					PlatformInfo.onLoginOutCallback(code, data);
					break;
				case ZSwanCoreListener.CHANGE_ACCOUNT:
					PlatformInfo.onChangeAccountCallback(code, data);
					break;
				case ZSwanCoreListener.PAY:
					PlatformInfo.onPayCallback(code, data);
					break;
				case ZSwanCoreListener.EXIT:
					PlatformInfo.onExitCallback(code, data);
					break;
				}
			}
		});
	}

	/**
	 * Starts the game anew in a new task, then finishes the running Activity and ends its process.
	 */
	public static void restartApp() {
		Log.d(TAG, "restartApp");
		// Any Context in mContext that is not an Activity makes this cast throw
		// ClassCastException.
		Activity activity = (Activity) PlatformInfo.mContext;
		Intent intent = new Intent(activity, AppActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
		// The process ends right after finish, so the new start begins with fresh static state,
		// including PlatformInfo's flags.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
