/*
 * Stand-in for the ZSwan SDK's channel config (the SDK is not served by any registry): reads
 * "platform" and "channel" from the application's meta-data and answers on the UI thread.
 */
package com.mayisdk.msdk.api;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mayisdk.msdk.api.listener.ZSResultListener;

public class ZsConfig {

	public ZsConfig(Activity activity, final ZSResultListener listener) {
		final Bundle data = new Bundle();
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				data.putString("platform", info.metaData.getString("platform"));
				data.putString("channel", info.metaData.getString("channel"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (data.getString("platform") == null || data.getString("channel") == null) {
					listener.onFailture("no platform or channel meta-data");
				} else {
					listener.onSuccess(data);
				}
			}
		});
	}
}
