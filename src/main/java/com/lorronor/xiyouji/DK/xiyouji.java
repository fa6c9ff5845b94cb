/*
 * Game activity that loads the native "game" library when the class loads and, on creation, sets
 * up the platform SDK as an online game in portrait orientation, with the app id and key read from
 * string resources.
 */
package com.lorronor.xiyouji.DK;

import android.os.Bundle;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;

import org.cocos2dx.lib.Cocos2dxActivity;

public class xiyouji extends Cocos2dxActivity{
	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DkPlatformSettings settings = new DkPlatformSettings();

		settings.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);

		settings.setmAppid( getString(R.string.AuthAppId));

		settings.setmAppkey( getString(R.string.AuthAppKey));

		DkPlatform.getInstance().init(getApplicationContext(), settings);

		DkPlatform.getInstance().dkSetScreenOrientation( DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT );
	}
}
