/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (the engine, not rebuilt here): a plain Activity, so
 * that the game activity starts without the engine's GL view.
 */
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Nor does it run any of the engine's onCreate setup, such as Cocos2dxHelper's init.
 */
public class Cocos2dxActivity extends Activity {
}
