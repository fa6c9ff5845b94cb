/*
 * Robolectric tests of LZCross as the native game uses it: copying the resource data, config
 * values, device identity, storage and network state. Each test gets a fresh started xiyouji, an
 * LZCross made on it, and data, the folder that getSDCardPath names. Results of the async copy
 * reach the game through nativeCallBack and are read from the "game" log tag as "nativeCallBack
 * state done total". The test assets hold three lzdata files.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorronor.xiyouji.DK.xiyouji;
import com.lorronor.xiyouji.x.XGameSdkTest;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Calls LZCross as the native game does: made with the started game activity. */
@RunWith(RobolectricTestRunner.class)
public class LZCrossTest {
	private Activity game;
	private LZCross cross;
	private File data;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(xiyouji.class).setup().get();
		cross = new LZCross(game);
		data = new File(cross.getSDCardPath());
	}

	/**
	 * Reads a copied file under data as UTF-8 text.
	 */
	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(data, path).toPath()), "UTF-8");
	}

	@Test
	public void moveResToSdCardCopiesThenFillsIn() throws Exception {
		// A folder left by another version (not marked) is deleted first.
		assertTrue(new File(data, "lzdata").mkdirs());
		assertTrue(new File(data, "lzdata/old.txt").createNewFile());

		assertTrue(cross.moveResToSDCard());
		// The unmarked old folder was removed before copying, so old.txt is gone.
		assertFalse(new File(data, "lzdata/old.txt").exists());
		assertTrue(read("fileindexfile.xml").contains("lzdata/hero.txt"));
		// The copies carry the assets' placeholder text.
		assertEquals("placeholder items\n", read("lzdata/items.txt"));

		try (FileWriter writer = new FileWriter(new File(data, "lzdata/config.txt"))) {
			writer.write("kept");
		}
		assertTrue(new File(data, "lzdata/hero.txt").delete());
		// A second LZCross on the same folder only fills in: the edited config.txt keeps its edit
		// and the deleted hero.txt comes back.
		assertTrue(new LZCross(game).moveResToSDCard());
		assertEquals("kept", read("lzdata/config.txt"));
		assertEquals("placeholder hero\n", read("lzdata/hero.txt"));
	}

	@Test
	public void moveResToSdCardAsyncReportsProgressToTheGame() throws Exception {
		// The background work runs at execute and the messages are delivered by the idle below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowLog.clear();
		assertTrue(cross.moveResToSDCardAsync());
		shadowOf(Looper.getMainLooper()).idle();

		// Three progress messages, 1 1 3 to 1 3 3, then success 2 3 3. These are
		// LZMoveResourceTask's what, arg1 and arg2 passed through.
		assertEquals(List.of("nativeCallBack 1 1 3", "nativeCallBack 1 2 3", "nativeCallBack 1 3 3",
				"nativeCallBack 2 3 3"), XGameSdkTest.logs("game"));
		assertTrue(new File(data, "fileindexfile.xml").isFile());
		assertEquals("placeholder config\n", read("lzdata/config.txt"));
	}

	@Test
	public void copyFailsWhenTheDataFolderCannotBeMade() throws Exception {
		assertTrue(cross.moveResToSDCard());
		deleteTree(new File(data, "lzdata"));
		// A plain file named lzdata stops the data folder from being made, so the synchronous copy
		// returns false.
		assertTrue(new File(data, "lzdata").createNewFile());
		assertFalse(cross.moveResToSDCard());

		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowLog.clear();
		// The async call still returns true because it only starts the task. The failure arrives
		// as state 3 with 0 of 3 done and no progress before it.
		assertTrue(cross.moveResToSDCardAsync());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("nativeCallBack 3 0 3"), XGameSdkTest.logs("game"));
	}

	private static void deleteTree(File file) {
		// listFiles gives null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		// Asserting each delete makes the test fail at once on anything that cannot be removed.
		assertTrue(file.delete());
	}

	@Test
	public void getAssetsFilesCntCountsOncePerVersion() {
		assertEquals(3, cross.getAssetsFilesCnt());
		// The first call counts the assets and stores the number under "afc" in the
		// "version1recordscnt" preferences. A stored value is returned as is, so writing 5 there
		// changes the answer.
		game.getSharedPreferences("version1recordscnt", 0).edit().putInt("afc", 5).commit();
		assertEquals(5, cross.getAssetsFilesCnt());
	}

	@Test
	public void configGettersReturnTheSettings() {
		// These values come from the settings that the test build supplies.
		assertEquals("http://localhost:8080/", cross.getUrl());
		assertEquals("http://localhost:8081/", cross.getUrl2());
		assertEquals("1", cross.getAppSDKDebugModel());
		assertEquals("debug", cross.getDevelopmentPhase());
		assertEquals("1001", cross.getSrcAppId());
		assertEquals("1001", cross.getAuthAppId());
		assertEquals("1001", cross.getPayAppId());
		assertEquals("local-app-key", cross.getAuthAppKey());
		assertEquals("local-pay-key", cross.getPayAppKey());
		assertEquals("duoku", cross.getAuthChannel());
		assertEquals("duoku", cross.getPayChannel());
		assertEquals("duoku", cross.getSrcChannel());
		assertEquals("duoku", cross.getSrcChannelName());
		assertEquals("1", cross.getAuthCompanyId());
		assertEquals("1", cross.getPayCompanyId());
		assertEquals("0", cross.getSubCoopId());
	}

	@Test
	public void getDeviceIdFallsBackFromImeiToAndroidId() {
		// The permission lets getDeviceID ask TelephonyManager before it falls back to the Android
		// id.
		shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		ContentResolver resolver = game.getContentResolver();
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, null);
		// With neither an IMEI nor an Android id, the answer is the string "null".
		assertEquals("null", cross.getDeviceID());

		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// This particular Android id gives "null2" instead of itself, and any other id is returned
		// as is.
		assertEquals("null2", cross.getDeviceID());
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", cross.getDeviceID());

		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		// Once an IMEI is set, it is preferred over the Android id.
		assertEquals("356938035643809", cross.getDeviceID());
	}

	@Test
	public void deviceFacts() {
		// Each call gives a new random UUID in its usual lowercase form.
		assertTrue(cross.genUUID().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		assertNotEquals(cross.genUUID(), cross.genUUID());

		String dir = game.getFilesDir() + "/saves/slot1";
		// createDirectory makes any missing parents and returns true again when the folder already
		// exists.
		assertTrue(cross.createDirectory(dir));
		assertTrue(new File(dir).isDirectory());
		assertTrue(cross.createDirectory(dir));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only MEDIA_MOUNTED counts as a card present; a read-only mount does not.
		assertTrue(cross.isSDCardExist());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(cross.isSDCardExist());
	}

	@Test
	public void checkNetworkTellsNoneWifiAndMobile() {
		ConnectivityManager manager = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);

		shadowOf(manager).setActiveNetworkInfo(null);
		// With no active network the answer is 0, Wi-Fi gives 1 and mobile gives 2.
		assertEquals(0, cross.checkNetwork());

		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(manager).setActiveNetworkInfo(wifi);
		assertEquals(1, cross.checkNetwork());

		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(manager).setActiveNetworkInfo(mobile);
		assertEquals(2, cross.checkNetwork());

		// On a wired network, a device without a mobile radio, then one without Wi-Fi.
		NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(manager).setActiveNetworkInfo(ethernet);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// An active network that is neither Wi-Fi nor mobile still gives 1, whether the Wi-Fi
		// entry is off or missing.
		assertEquals(1, cross.checkNetwork());
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals(1, cross.checkNetwork());
	}
}
