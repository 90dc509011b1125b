/*
 * Stand-in for the ZSwan login and pay SDK (not served by any registry). It makes its own accounts
 * and answers each call through the listener given to init, on the UI thread. pay stands in for
 * billing and always answers unpaid.
 */
package com.mayisdk.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mayisdk.msdk.api.listener.ZSwanCoreListener;

import java.util.HashMap;
import java.util.UUID;

public class ZSwanCore {

	private static final String TAG = "ZSwanCore";
	private static ZSwanCore sInstance;
	private ZSwanCoreListener mListener;

	public static synchronized ZSwanCore getInstance() {
		if (sInstance == null) {
			sInstance = new ZSwanCore();
		}
		return sInstance;
	}

	public void init(Activity activity, ZSwanCoreListener listener) {
		Log.d(TAG, "init");
		mListener = listener;
		answer(ZSwanCoreListener.INIT, 1, new Bundle());
	}

	public void login(Context context) {
		Log.d(TAG, "login");
		answer(ZSwanCoreListener.LOGIN, 1, newAccount());
	}

	public void changeAccount(Context context) {
		Log.d(TAG, "changeAccount");
		answer(ZSwanCoreListener.LOGOUT, 1, new Bundle());
		answer(ZSwanCoreListener.CHANGE_ACCOUNT, 1, newAccount());
	}

	public void pay(Context context, HashMap<String, String> order) {
		Log.d(TAG, "pay " + order);
		answer(ZSwanCoreListener.PAY, 0, new Bundle());
	}

	public void sendInfoAboutGame(String event, HashMap<String, String> info) {
		Log.d(TAG, "sendInfoAboutGame " + event + " " + info);
	}

	public void showFolatcent() {
		Log.d(TAG, "showFolatcent: floating menu shown");
	}

	public void exitGame(Context context) {
		Log.d(TAG, "exitGame");
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.onCallback(ZSwanCoreListener.EXIT, which == DialogInterface.BUTTON_POSITIVE ? 1 : 0, new Bundle());
			}
		};
		new AlertDialog.Builder(context).setMessage("确定退出游戏？").setPositiveButton("确认", answer)
				.setNegativeButton("取消", answer).create().show();
	}

	private static Bundle newAccount() {
		Bundle account = new Bundle();
		account.putString("uid", "zs" + UUID.randomUUID().toString().substring(0, 8));
		account.putString("token", UUID.randomUUID().toString());
		return account;
	}

	private void answer(final int kind, final int code, final Bundle data) {
		final ZSwanCoreListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCallback(kind, code, data);
			}
		});
	}
}
