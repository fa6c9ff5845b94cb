/*
 * Exposes static entry points through which the game reaches the platform account, pay and
 * statistics SDKs, and reports each outcome back as a numeric result code on the XGameSdkCallback
 * native methods. setCurrentActivity must run first, since every other platform call uses the
 * stored activity. initSDK, login and logout switch to that activity's UI thread before calling
 * the platform. A successful login caches the uid, session id and nickname in static fields; the
 * getters return them, and either kind of logout clears them to null. Pay results arrive later
 * through a charge-center listener.
 */
package com.lorronor.xiyouji.x;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkProCallbackListener;
import com.duoku.platform.entry.DkBaseUserInfo;
import com.flgame.minisdk.MiniSDKManager;

import java.util.UUID;

public class XGameSdk {
	// log level of xGameSdk3
	public static final int LOGLEVEL_ERROR = 0;
	public static final int LOGLEVEL_WARN = 1;
	public static final int LOGLEVEL_DEBUG = 2;

	// current game activity
	private static Activity _gameActivity = null;

	// tag of logger
	private static final String TAG = "JNI_XGameSdk";
	/**
	 * These fields are set only by a successful login and reset to null together by logout or by
	 * the platform's logout listener. They are static, so they outlive any single activity.
	 */
	private static String uid = null;
	private static String sid = null;
	private static String nickname = null;

	// set current activity of game
	public static void setCurrentActivity(Activity activity) {
		Log.d(TAG, "setCurrentActivity calling...");
		_gameActivity = activity;
		MiniSDKManager.getInstance().initMiniSDK(_gameActivity); // minisdk
	}
	
	// initialize xGameSdk3
	public static void initSDK(boolean isCTCC, int key, int game_id, int gamekey) {
		Log.d(TAG, "initSDK calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The logout listener is registered before code 0 is reported, so a logout started
				// by the platform after init clears the cached account and reports code 7.
				DkPlatform.getInstance().dkSetOnUserLogoutListener(new DkProCallbackListener.OnUserLogoutLister() {
					@Override
					public void onUserLogout() {
						uid = sid = nickname = null;
						XGameSdkCallback.nativeLogoutCallback(7, "logout test...");
					}
				});

				XGameSdkCallback.nativeInitResultCallback(0, "initSDK test... ");
			}
		});
	}

	// pause and resume of game
	public static void onResume() {
	}

	public static void onStop() {
	}

	public static void onDestroy() {
		DkPlatform.getInstance().dkReleaseResource(_gameActivity);
	}

	// login
	public static void login() {
		Log.d(TAG, "login...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DkPlatform.getInstance().dkLogin(_gameActivity,  new DkProCallbackListener.OnLoginProcessListener() { 
				    @Override
				    public void onLoginProcess(int action) 
				    { 	
				    	// Only action 1021 is taken as success. The account is read back from the
				    	// platform and cached before code 1 is sent, so getUid and getSid already
				    	// return it when the game handles the callback.
				    	switch(action) 
				    	{ 
				    		case 1021: 
				    		{ 
				    			Toast.makeText(_gameActivity, "登录成功", Toast.LENGTH_LONG).show();
				    			DkBaseUserInfo info = DkPlatform.getInstance().dkGetMyBaseInfo(_gameActivity);
				    			Log.d("test", "UID == "+info.getUid());
								uid = info.getUid();
				    			nickname = info.getUserName();
				    			sid = info.getSessionId();
								XGameSdkCallback.nativeLoginResultCallback(1, "login test...");
								break;
				    		} 
				    		// Any other action reports code 6 with the action appended to the
				    		// message, for example "login fail code:5".
				    		default: 
				    		{ 
								XGameSdkCallback.nativeLoginResultCallback(6, "login fail code:"+action);
				    			break; 
				    		} 		 
				    	} 	
				    } 
			    });	
			}
		});
	}

	// login again with the account info kept from an earlier login
	public static void loginEX() {
		Log.d(TAG, "loginEX...");
		// Skips the platform login when uid and sid remain from an earlier success in this
		// process; a logout clears them.
		if(uid != null && sid != null)
			XGameSdkCallback.nativeLoginResultCallback(1, "loginEX test...");
		else
			login();
	}

	// enter the user center
	public static void enterUserCenter() {
		Log.d(TAG, "enterUserCenter...");
		DkPlatform.getInstance().dkAccountManager(_gameActivity);
		// Code 0 is reported right after the account manager is opened, without waiting for the
		// user to leave it.
		XGameSdkCallback.nativeUserCenterCallback(0, "enterUserCenter test...");
	}

	// logout
	public static void logout() {
		Log.d(TAG, "logout...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DkPlatform.getInstance().dkLogout(_gameActivity);
				// The cache is cleared after the platform logout call, and then code 3 is
				// reported. This is distinct from the code 7 sent when the platform itself signals
				// a logout.
				uid = sid = nickname = null;
				XGameSdkCallback.nativeLogoutCallback(3, "logout test...");
			}
		});
	}

	// pay with the game coin through the platform charge center
	public static void pay(String productId, String productName, float productPrice, String productDescription,
			String payDescription, int productCnt, int exchangeRatio, String cpUserInfo) {
		// params of pay
		Log.d(TAG, "pay... productId:" + productId + " productName: "+ productName + " productPrice: " + productPrice
				+ " productDescription: " + productDescription + " payDescription: " + payDescription
				+ " productCnt: " + productCnt + " exchange_ratio: " + exchangeRatio + " cpUserInfo: " + cpUserInfo);
		Log.d(TAG, "currentTimeMillis: " + System.currentTimeMillis()/1000 );
		// A random UUID has 36 characters including four dashes; removing the dashes leaves 32 hex
		// characters, which serve as this order's serial.
		String cooOrderSerial = makeSerial();
		
		DkProCallbackListener.OnExitChargeCenterListener tradeListener = new DkProCallbackListener.OnExitChargeCenterListener() {
			@Override
			public void doOrderCheck(final boolean isResultChange, final String orderId)
			{
				Log.d("test", "orderid == " + orderId);
				long timestamp = System.currentTimeMillis()/1000;

				// isResultChange selects code 10 when true and 11 otherwise. The timestamp is
				// taken when the charge center exits, in whole seconds since the epoch.
				if(isResultChange) {
					XGameSdkCallback.nativePayCallback(10, orderId, productId, timestamp, "receiptData", 11, payDescription);
				}
				else {
					XGameSdkCallback.nativePayCallback(11, orderId, productId, timestamp, "receiptData", 11, payDescription);
				}
			}
		};

		Log.d("test", "cooOrderSerial:" + cooOrderSerial);
		// The price is truncated to an int, so 6.9 becomes 6.
		DkPlatform.getInstance().dkUniPayForCoin(_gameActivity, exchangeRatio, productName, cooOrderSerial, (int)productPrice,
				payDescription, tradeListener);
		// This runs right after the pay call returns, before the listener reports any result, so
		// the serial is logged even if the charge center never calls back.
		XGameSdkCallback.nativeSaveTransactionIdentifierToLogForBackup(cooOrderSerial);
	}

	private static String makeSerial(){
		return UUID.randomUUID().toString().replace("-", "");
	}

	// set key-value pair between SDK and game
	public static void setKeyValue( String key, String value) {
		Log.d(TAG, "setKeyValue..." + key + value);
		if( key.equals("uid") ) {
		}
		else if ( key.equals("nickname")) {
		}
	}

	// return value according to the key
	public static String getValueByKey(String key) {
		Log.d(TAG, "getValueByKey... key:" + key);
		// Only the key "timestamp" gets an answer, the cached session id. Any other key, or a
		// logged-out state, yields null.
		if ("timestamp".equals(key)) {
			// return sid to the game.
			return sid;
		}
		return null;
	}

	// get user Id
	public static String getUid() {
		Log.d(TAG, "getUid...");
		return uid;
	}

	// get session id
	public static String getSid() {
		Log.d(TAG, "getSid...");
		return sid;
	}

	// get nick name of user
	public static String getNickName() {
		Log.d(TAG, "getNickName...");
		return nickname;
	}
	
	// start user login
	public static void startUserLogin(String roleId,
			 int roleLevel,
			 int serverId,
			 String userId,
			 int loginType) {
		Log.d(TAG, "startUserLogin..." + roleId + roleLevel + serverId + userId + loginType);
		// The integers are turned into strings by concatenation, so a roleLevel of 12 becomes
		// "12".
		MiniSDKManager.getInstance().statUserLogin(
				roleId,
				"" + roleLevel,
				"" + serverId,
				userId,
				"" + loginType);
	}

	public static void getUserInfoByToken(String token) {
		XGameSdkCallback.nativeLoginResultCallback(1, "login test...");
	}

	// show and hide of tool bar.
	public static void toolBar(boolean isVisible) {
		Log.d(TAG, "toolBar... isVisible:" + isVisible);
	}
}
