/*
 * Stand-in for the flgame mini SDK (login statistics), which can't be had here. It sends nothing:
 * it logs the record it would send (tag "MiniSDKManager").
 */
package com.flgame.minisdk;

import android.app.Activity;
import android.util.Log;

public class MiniSDKManager {
	private static final String TAG = "MiniSDKManager";
	private static MiniSDKManager sInstance;

	public static synchronized MiniSDKManager getInstance() {
		if (sInstance == null) {
			sInstance = new MiniSDKManager();
		}
		return sInstance;
	}

	public void initMiniSDK(Activity activity) {
		Log.i(TAG, "initMiniSDK " + activity.getClass().getSimpleName());
	}

	public void statUserLogin(String roleId, String roleLevel, String serverId, String userId, String loginType) {
		Log.i(TAG, "statUserLogin roleId=" + roleId + " roleLevel=" + roleLevel + " serverId=" + serverId
				+ " userId=" + userId + " loginType=" + loginType);
	}
}
