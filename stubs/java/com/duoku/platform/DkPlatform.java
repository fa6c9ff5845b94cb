/*
 * Stand-in for the Duoku game platform, a sign-in and billing service that can't be had here. It
 * is not the platform: it logs each call it receives (tag "DkPlatform") and answers as the
 * platform would. Nobody is signed in and no charge is paid until a test's own call says so
 * (signIn, setChargePaid); signOutByPlatform plays the platform ending the session by itself.
 */
package com.duoku.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.duoku.platform.entry.DkBaseUserInfo;

public class DkPlatform {
	private static final String TAG = "DkPlatform";
	/** dkLogin's action when an account is signed in. */
	public static final int ACTION_LOGIN_SUCCESS = 1021;
	/** dkLogin's action when the user leaves the login without signing in. */
	public static final int ACTION_LOGIN_CANCELED = 1022;

	private static DkPlatform sInstance;

	private DkBaseUserInfo mUser;
	private boolean mChargePaid;
	private int mOrderCount;
	private DkProCallbackListener.OnUserLogoutLister mLogoutListener;

	public static synchronized DkPlatform getInstance() {
		if (sInstance == null) {
			sInstance = new DkPlatform();
		}
		return sInstance;
	}

	public void init(Context context, DkPlatformSettings settings) {
		Log.i(TAG, "init appid=" + settings.mAppid + " appkey=" + settings.mAppkey
				+ " category=" + settings.mGameCategory);
	}

	public void dkSetScreenOrientation(int orientation) {
		Log.i(TAG, "dkSetScreenOrientation " + orientation);
	}

	public void dkSetOnUserLogoutListener(DkProCallbackListener.OnUserLogoutLister listener) {
		Log.i(TAG, "dkSetOnUserLogoutListener");
		mLogoutListener = listener;
	}

	public void dkLogin(Activity activity, DkProCallbackListener.OnLoginProcessListener listener) {
		Log.i(TAG, "dkLogin");
		listener.onLoginProcess(mUser != null ? ACTION_LOGIN_SUCCESS : ACTION_LOGIN_CANCELED);
	}

	public DkBaseUserInfo dkGetMyBaseInfo(Activity activity) {
		Log.i(TAG, "dkGetMyBaseInfo");
		return mUser;
	}

	public void dkAccountManager(Activity activity) {
		Log.i(TAG, "dkAccountManager");
	}

	public void dkLogout(Activity activity) {
		Log.i(TAG, "dkLogout");
		mUser = null;
	}

	public void dkUniPayForCoin(Activity activity, int exchangeRatio, String coinName, String cooOrderSerial,
			int amount, String description, DkProCallbackListener.OnExitChargeCenterListener listener) {
		Log.i(TAG, "dkUniPayForCoin ratio=" + exchangeRatio + " coin=" + coinName + " serial=" + cooOrderSerial
				+ " amount=" + amount + " description=" + description);
		String orderId = "DK" + (++mOrderCount) + "-" + cooOrderSerial;
		listener.doOrderCheck(mChargePaid, orderId);
	}

	public void dkReleaseResource(Activity activity) {
		Log.i(TAG, "dkReleaseResource");
	}

	/** A test's own call: the user signs this account in on the platform. */
	public void signIn(String uid, String userName, String sessionId) {
		mUser = new DkBaseUserInfo(uid, userName, sessionId);
	}

	/** A test's own call: the platform ends the session by itself and tells the app. */
	public void signOutByPlatform() {
		mUser = null;
		if (mLogoutListener != null) {
			mLogoutListener.onUserLogout();
		}
	}

	/** A test's own call: whether the next charges are paid. */
	public void setChargePaid(boolean paid) {
		mChargePaid = paid;
	}
}
