/*
 * Stand-in for the Duoku game platform's settings (the real SDK can't be had here): it holds what
 * the app hands DkPlatform.init, nothing more.
 */
package com.duoku.platform;

public class DkPlatformSettings {
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

	public enum GameCategory {
		ONLINE_Game
	}

	GameCategory mGameCategory;
	String mAppid;
	String mAppkey;

	public void setGameCategory(GameCategory category) {
		mGameCategory = category;
	}

	public void setmAppid(String appid) {
		mAppid = appid;
	}

	public void setmAppkey(String appkey) {
		mAppkey = appkey;
	}
}
