/*
 * Connects the game's native layer to an Android login and payment SDK using static methods and
 * shared static state. setContext must run first. It stores the Activity context and the
 * TelephonyManager that many other methods read, and it asks ZsConfig for the platform and channel
 * strings. Native-side requests (login, logout, recharge, reportData, exitGame) are parsed from
 * JSON where needed and posted to the UI thread before the SDK is called. The SDK reports results
 * through the on…Callback methods, which build JSON replies and hand them to the native
 * LoginCallback or LogoutCallback. The remaining getters report device, network and package
 * details.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mayisdk.msdk.ZSwanCore;
import com.mayisdk.msdk.api.ZsConfig;
import com.mayisdk.msdk.api.listener.ZSResultListener;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInfo {
	
	private static final String TAG = "TG_TYCQ";
	/**
	 * Set only by setContext. Every method that casts it to Activity needs setContext to have been
	 * given an Activity.
	 */
	public static Context mContext = null;
	public static TelephonyManager mTeleManager = null;

	/**
	 * login and exitGame read these flags, but no shown code assigns them, so they stay false
	 * unless set from elsewhere.
	 */
	public static Boolean mIsExit = false;
	public static Boolean mIsInit = false;

	/**
	 * These stay empty until ZsConfig's onSuccess fills them. They are copied into the loginfrom
	 * and channel fields of login replies.
	 */
	public static String mPlatform = "";
	public static String mChannel = "";
	
	public static void login() {
		Log.d(TAG, "login");

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When init has not happened, an alert is shown and ret -3 is reported at once,
				// the same code onLoginCallback sends on failure. A successful SDK login reports
				// back later through onLoginCallback instead.
				if (PlatformInfo.mIsInit) {
					ZSwanCore.getInstance().login(mContext);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("初始化失败，无法登陆");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
						}
					});
					builder.create().show();
					
					try {
						JSONObject responseObj = new JSONObject();
				
						responseObj.put("ret", -3);
						
						String responseInfo = responseObj.toString();
						Log.d(TAG, "LoginCallBack: responseInfo = " + responseInfo);
						PlatformInfo.LoginCallback(responseInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Implemented natively. It receives a JSON string whose ret is 0 on success (with a loginData
	 * object), -3 on login failure or -1 on a failed account switch.
	 */
	public static native void  LoginCallback(String s);

	/**
	 * Implemented natively. onLoginOutCallback sends it {"ret":0} after a successful logout.
	 */
	public static native void LogoutCallback(String s);
	
	public static void logout() {
		Log.d(TAG, "logout");
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				//退出登录
				ZSwanCore.getInstance().changeAccount(mContext);
			}
		});
		
	}
	
	/**
	 * Runs on the UI thread. It turns the game's JSON order into the key/value map the SDK's pay
	 * call expects.
	 */
	public static void recharge(final String payJson) {
		Log.d(TAG, "recharge:"+payJson);
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 解析失败时使用的默认值
				String zoneID = "1";
				int payMoney = 100;
				String roleID = "222";
				String vipLevel = "1";
				String zoneName = "zoneName";
				String roleName = "111";
				String roleLevel = "111";
				JSONObject obj1;
				// getString and getInt throw JSONException at the first missing or mistyped key.
				// Fields read before that point keep their parsed values, and the rest keep the
				// defaults above.
				try {
					obj1 = new JSONObject(payJson);
					zoneID = obj1.getString("zoneId");
					payMoney = obj1.getInt("money");
					
					// The value is discarded, but if the number key is missing the throw here
					// leaves zoneName, roleID, roleName, roleLevel and vipLevel at their defaults.
					obj1.getString("number");
					zoneName = obj1.getString("zoneName");
					roleID = obj1.getString("roleId");
					roleName = obj1.getString("roleName");
					roleLevel = obj1.getString("roleLevel");
					vipLevel = obj1.getString("vipLevel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				//游戏订单号
				String gameOrder = UUID.randomUUID().toString();
				// Integer division, so money 100 gives cny 10 and money 95 gives 9. cny is sent as
				// both money and goodsId, while the goods name and description keep the
				// unconverted amount.
				int cny = payMoney / 10;
				
				HashMap<String, String> mapInfo = new HashMap<String, String>();
				// A fresh random UUID is made on each call and sent both as gameOrder and as pext.
				mapInfo.put("gameOrder", gameOrder);
				mapInfo.put("server", zoneID);
				mapInfo.put("money", String.valueOf(cny));
				//商品ID
				mapInfo.put("goodsId", String.valueOf(cny));
				//购买的商品名称
				mapInfo.put("goodName", payMoney + "元宝");
				//购买商品的描述信息
				mapInfo.put("gooddescribe", payMoney + "元宝");
				//购买道具个数
				mapInfo.put("goodsNum", "1");
				//角色等级
				mapInfo.put("roleLevel", roleLevel);
				//角色姓名
				mapInfo.put("rolename", roleName);
				//玩家ID
				mapInfo.put("roleid", roleID);
				//充值所在的服务器名称
				mapInfo.put("serverName", zoneName);
				//CP自定义参数
				mapInfo.put("pext", gameOrder);
				//角色vip等级
				mapInfo.put("vipLevel", vipLevel);
				
				ZSwanCore.getInstance().pay(mContext, mapInfo);
			}
		});
	}
	public static native void PayCallback(String s);
	
	public static void reportData(final String dataJson) {
		Log.d(TAG, "reportData:"+dataJson);
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// These defaults are used when parsing stops early. If status itself fails to
				// parse it stays 0, and nothing is sent to the SDK.
				int status = 0;
				String serverID = "0", serverName = "0", roleID = "0", roleName = "0", roleLevel = "0",
						roleCreateTime = "0", roleUpLevelTime = "0", vipLevel = "0";
				try {
					JSONObject obj1 = new JSONObject(dataJson);

					status = obj1.getInt("status");
					serverID = obj1.getString("serverId");
					serverName = obj1.getString("serverName");
					roleID = obj1.getString("roleId");
					roleName = obj1.getString("roleName");
					roleLevel = obj1.getString("roleLevel");
					roleCreateTime = obj1.getString("roleCreateTime");
					roleUpLevelTime = obj1.getString("roleUpLevelTime");
					vipLevel = obj1.getString("vipLevel");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				//判断时间戳是否异常
				String createTime = roleCreateTime;
				String upLevelTime  = roleUpLevelTime;
				// Any time string shorter than ten characters is replaced by a value from
				// 1000000000 to 1000009999. This includes the default "0" and short scientific
				// forms such as "1.5E9".
				if(roleCreateTime.length()<10) {
					createTime =String.valueOf(1000000000 + (new Random(System.currentTimeMillis())).nextInt(10000));
				}
				if(roleUpLevelTime.length()<10) {
					upLevelTime =String.valueOf(1000000000 + (new Random(System.currentTimeMillis())).nextInt(10000));
				}
				//处理科学计数法问题
				double createTimeValue=Double.parseDouble(createTime);
				double upLevelTimeValue=Double.parseDouble(upLevelTime);
				BigDecimal createDecimal = new BigDecimal(createTimeValue);
				BigDecimal upLevelDecimal = new BigDecimal(upLevelTimeValue);

				String roleCTime = createDecimal.setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
				String roleLevelMTime = upLevelDecimal.setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
                // Longer results are cut to their first ten digits, so 1500000000123 becomes
                // 1500000000.
                if(roleCTime.length()>10){
					roleCTime = roleCTime.substring(0,10);
				}
				if(roleLevelMTime.length()>10) {
					roleLevelMTime = roleLevelMTime.substring(0,10);
				}
				Log.d(TAG,"roleCreateTime33:"+ roleCTime);
				Log.d(TAG,"roleUpLevelTime33:"+ roleLevelMTime);

				HashMap<String, String> mapInfo = new HashMap<String, String>();
				mapInfo.put("serverId", serverID);
				mapInfo.put("serverName", serverName);
				mapInfo.put("roleid", roleID);
				mapInfo.put("roleLevel", roleLevel);
				mapInfo.put("rolename", roleName);
				mapInfo.put("roleCTime", roleCTime);
				mapInfo.put("roleLevelMTime", roleLevelMTime);
				mapInfo.put("vip", vipLevel);

				// The status value selects the SDK event name. Status 1, the parse-failure 0 and
				// any value outside 2 to 6 send nothing.
				if (status == 1) {

				}else if (status == 2){
					Log.d(TAG, "sendInfoAboutGame:2 createRoleInfo");
					ZSwanCore.getInstance().sendInfoAboutGame("createRoleInfo", mapInfo);

				} else if (status == 3) {
					Log.d(TAG, "sendInfoAboutGame:3 postRoleLevel");
					ZSwanCore.getInstance().sendInfoAboutGame("postRoleLevel", mapInfo);

				} else if (status == 4) {
					Log.d(TAG, "sendInfoAboutGame:4 loginServerBefore");
					ZSwanCore.getInstance().sendInfoAboutGame("loginServerBefore", mapInfo);
					
				}else if (status == 5) {
					Log.d(TAG, "sendInfoAboutGame:5 enterGameView");
					ZSwanCore.getInstance().sendInfoAboutGame("enterGameView", mapInfo);

				}else if (status == 6) {
					Log.d(TAG, "sendInfoAboutGame:6 loginServer");
					ZSwanCore.getInstance().sendInfoAboutGame("loginServer", mapInfo);

				}
			}
		});
	}
	
	public static String getDeviceId() {
		// Falls back to the current time in milliseconds when the id is null or blank, so the
		// fallback value differs between calls.
		String deviceId = mTeleManager.getDeviceId();
		if (deviceId == null || deviceId.trim().length() == 0) {
			deviceId = System.currentTimeMillis() + ""; 
		}
		return deviceId;
	}
	
	public static String getSimOperatorName() {
		
		return mTeleManager.getNetworkOperatorName();
	}
	
	/**
	 * Returns 1000 for Wi-Fi, 2 for mobile, 3 for VPN and 4 for WiMAX. Any other type, or no
	 * active network, returns -1.
	 */
	public static int getNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1000;
			}
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return 2;
			}
			if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
				return 3;
			}
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
				return 4;
			}
		}
		return -1;
	}
	
	public static String getIP(){
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo= wifiManager.getConnectionInfo();
		return intToIp(wifiInfo.getIpAddress());
	}
	
	/**
	 * Emits the lowest byte first, so 0x0101A8C0 becomes 192.168.1.1.
	 */
	private static String intToIp(int i) {       
        return (i & 0xFF ) + "." +       
        ((i>> 8 ) & 0xFF) + "." +       
        ((i>> 16 ) & 0xFF) + "." +  
        (i>> 24 & 0xFF) ;
	}

	public static String getDeviceSoftwareVersion() {
		return mTeleManager.getDeviceSoftwareVersion();
	}

	public static String getChannelId() {
		// Always returns this fixed string, unlike getChannelID, which returns the ZsConfig
		// platform.
		return "000000000";
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Must run before any method that reads mContext or mTeleManager. The context must be an
	 * Activity because of the cast below and the later runOnUiThread calls.
	 */
	public static void setContext(Context context) {
		mContext = context;
		mTeleManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		new ZsConfig((Activity)context, new ZSResultListener() {
			@Override
			public void onFailture(String ret) {
			}

			@Override
			public void onSuccess(Bundle data) {
				//获取多渠道信息
				mPlatform = data.getString("platform");
				mChannel = data.getString("channel");
			}
		});

	}

	public static int getVersionCode() {
		return getPackageInfo(mContext).versionCode;
	}

	public static String getVersionName() {
		return getPackageInfo(mContext).versionName;
	}

	/**
	 * Returns null if the package lookup throws.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	protected static String getLocalMacAddress() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	/**
	 * Does nothing.
	 */
	public static void clearMemory() {

	}

	public static int getAvailMemory() {
		// Reports a fixed 1048576 regardless of the device.
		return 1024 * 1024;
	}

	/**
	 * Differs from getChannelId only in the case of its last letter. Returns the platform string,
	 * which is empty until ZsConfig's onSuccess runs.
	 */
	public static String getChannelID() {
		return mPlatform;
	}
	
	public static boolean exitGame() {
		Log.d(TAG, "exitGame");
		// The SDK exit flow is posted only when mIsExit is true. The return value tells the caller
		// whether that happened.
		if(mIsExit){
			((Activity) mContext).runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
				
					//退出游戏
					Log.d(TAG, "do exitGame");
					ZSwanCore.getInstance().exitGame(mContext);
				}
		
			});
		
		}
		
		return mIsExit;
	}
	
	public static void onLoginCallback(int code, Bundle data) {
		Log.d(TAG, "onLoginCallback:"+code);
		// Code 1 means success. In that case the SDK's floating widget is shown before the reply
		// is built.
		if (code == 1) {
			Log.d(TAG, "登陆成功");
			System.out.println("登陆成功");

			ZSwanCore.getInstance().showFolatcent();
			
			String uid = data.getString("uid");
			String token = data.getString("token");
			
			try {
				JSONObject responseObj = new JSONObject();
				
				responseObj.put("ret", 0);
				
				JSONObject loginDataObj = new JSONObject();
				loginDataObj.put("loginfrom", mPlatform);
				loginDataObj.put("pid", "tangguoandroidgm");
				loginDataObj.put("openId", uid);
				loginDataObj.put("accessToken", token);
				loginDataObj.put("channel", mChannel);
				
				responseObj.put("loginData", loginDataObj);
				String responseInfo = responseObj.toString();
				Log.d(TAG, "LoginCallBack: openId = " + uid);
				PlatformInfo.LoginCallback(responseInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "登陆失败");
			try {
				JSONObject responseObj = new JSONObject();
		
				responseObj.put("ret", -3);
				
				String responseInfo = responseObj.toString();
				Log.d(TAG, "LoginCallBack: responseInfo = " + responseInfo);
				PlatformInfo.LoginCallback(responseInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void onExitCallback(int code, Bundle data) {
		// On code 1 the activity is finished and then the process is killed. Other codes only log.
		if (code == 1) {
			Log.d(TAG, "退出成功");
			((Activity) mContext).finish();
	        android.os.Process.killProcess(android.os.Process.myPid());
	        System.exit(0);
		} else {
			Log.d(TAG, "退出失败");

		}
	}
	
	public static void onLoginOutCallback(int code, Bundle data) {
		// Success replies ret 0 through LogoutCallback. Failure only logs and sends nothing to the
		// native side.
		if (code == 1) {
			Log.d(TAG, "注销成功");
			try {
				JSONObject responseObj = new JSONObject();
		
				responseObj.put("ret", 0);
				
				String responseInfo = responseObj.toString();
				Log.d(TAG, "LoginCallBack: responseInfo = " + responseInfo);
				PlatformInfo.LogoutCallback(responseInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "注销失败");
		}
	}
	
	public static void onChangeAccountCallback(int code, Bundle data) {
		// Builds the same success reply as onLoginCallback and sends it through LoginCallback, but
		// failure replies ret -1 instead of -3.
		if (code == 1) {
			ZSwanCore.getInstance().showFolatcent();
			System.out.println("切换账号成功");
			Log.d(TAG, "切换账号成功");
			String uid = data.getString("uid");
			String token = data.getString("token");
			try {
				JSONObject responseObj = new JSONObject();
				responseObj.put("ret", 0);
				
				JSONObject loginDataObj = new JSONObject();
				loginDataObj.put("loginfrom", mPlatform);
				loginDataObj.put("pid", "tangguoandroidgm");
				loginDataObj.put("openId", uid);
				loginDataObj.put("accessToken", token);
				loginDataObj.put("channel", mChannel);
				
				responseObj.put("loginData", loginDataObj);
				String responseInfo = responseObj.toString();
				Log.d(TAG, "LoginCallBack: openId = " + uid);
				PlatformInfo.LoginCallback(responseInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "切换账号失败");
			try {
				JSONObject responseObj = new JSONObject();
		
				responseObj.put("ret", -1);
				
				String responseInfo = responseObj.toString();
				Log.d(TAG, "LoginCallBack: responseInfo = " + responseInfo);
				PlatformInfo.LoginCallback(responseInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Only logs the outcome. No result goes to the native side from here.
	 */
	public static void onPayCallback(int code, Bundle data) {
		if (code == 1) {
			Log.d(TAG, "支付成功");
		} else {
			Log.d(TAG, "支付失败");
		}
	}
	
	private static void openUrl(String url){  
		// Starts a view intent for the parsed URL on mContext.
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		mContext.startActivity(i);
	}

	public static void restart() {
		
		// Delegates the restart entirely to AppActivity.restartApp.
		AppActivity.restartApp();
	}
	
}
