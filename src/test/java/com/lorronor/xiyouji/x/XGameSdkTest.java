/*
 * Robolectric tests of XGameSdk against the DkPlatform and MiniSDKManager stubs, which log every
 * call under their own tags. What reached the native game is read from the "game" tag. setUp
 * clears XGameSdk's static account fields by reflection and resets the shared DkPlatform
 * singleton, because both outlive a single test. It then makes a started xiyouji the current
 * activity. Each test signs in, charges or signs out on the stub, then checks the codes and
 * messages reported back.
 */
package com.lorronor.xiyouji.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.duoku.platform.DkPlatform;
import com.lorronor.xiyouji.DK.xiyouji;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Calls XGameSdk as the native game does, with a started xiyouji as the game activity. */
@RunWith(RobolectricTestRunner.class)
public class XGameSdkTest {
	/**
	 * The stub singleton, used to sign an account in, end a session from the platform side, or
	 * mark charges as paid.
	 */
	private DkPlatform platform;

	/** The messages logged under tag: "game" for what the native game received. */
	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Before
	public void setUp() throws Exception {
		// XGameSdk keeps the account in statics, which live as long as the test process.
		for (String name : new String[] {"uid", "sid", "nickname"}) {
			Field field = XGameSdk.class.getDeclaredField(name);
			field.setAccessible(true);
			// The first null stands for no instance, because these fields are static. A renamed
			// field throws NoSuchFieldException and fails setUp.
			field.set(null, null);
		}
		platform = DkPlatform.getInstance();
		// Drops any user a previous test signed in. The stub ignores the activity.
		platform.dkLogout(null);
		platform.setChargePaid(false);
		// Making the activity current is expected to init the MiniSDK with it. The first test
		// reads that log.
		XGameSdk.setCurrentActivity(Robolectric.buildActivity(xiyouji.class).setup().get());
	}

	@Test
	public void setCurrentActivityStartsTheMiniSdk() {
		assertEquals("initMiniSDK xiyouji", logs("MiniSDKManager").get(0));
	}

	@Test
	public void initSdkReportsInitAndLaterPlatformLogout() {
		// Clearing first leaves only initSDK's own report in the log.
		ShadowLog.clear();
		XGameSdk.initSDK(false, 1, 2, 3);
		assertEquals(List.of("nativeInitResultCallback 0 initSDK test... "), logs("game"));

		// signOutByPlatform calls the logout listener that initSDK registered, and the game
		// receives code 7.
		platform.signOutByPlatform();
		assertEquals("nativeLogoutCallback 7 logout test...", logs("game").get(1));
	}

	@Test
	public void loginKeepsTheAccount() {
		platform.signIn("u100", "monkey", "s100");
		// The stub's dkLogin answers 1021 when an account is signed in, and login keeps that
		// account's fields.
		XGameSdk.login();

		assertEquals("u100", XGameSdk.getUid());
		assertEquals("monkey", XGameSdk.getNickName());
		assertEquals("s100", XGameSdk.getSid());
		// For "timestamp" getValueByKey gives the session id, and for a key it does not map, such
		// as "uid", it gives null.
		assertEquals("s100", XGameSdk.getValueByKey("timestamp"));
		assertNull(XGameSdk.getValueByKey("uid"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("nativeLoginResultCallback 1 login test..."), logs("game"));
	}

	@Test
	public void loginWithNobodySignedInFails() {
		XGameSdk.login();
		assertNull(XGameSdk.getUid());
		// The stub's 1022 arrives as code 6, with the action in the message.
		assertEquals(List.of("nativeLoginResultCallback 6 login fail code:1022"), logs("game"));
	}

	@Test
	public void loginExLogsInOnlyOnce() {
		XGameSdk.loginEX();
		assertEquals(List.of("nativeLoginResultCallback 6 login fail code:1022"), logs("game"));

		platform.signIn("u100", "monkey", "s100");
		// The first successful loginEX keeps the account. The call after it reports success, code
		// 1, without calling dkLogin again.
		XGameSdk.loginEX();
		ShadowLog.clear();
		XGameSdk.loginEX();
		assertEquals(List.of("nativeLoginResultCallback 1 loginEX test..."), logs("game"));
		assertFalse(logs("DkPlatform").contains("dkLogin"));
	}

	@Test
	public void enterUserCenterOpensAccountManager() {
		XGameSdk.enterUserCenter();
		assertTrue(logs("DkPlatform").contains("dkAccountManager"));
		assertEquals(List.of("nativeUserCenterCallback 0 enterUserCenter test..."), logs("game"));
	}

	@Test
	public void logoutSignsOutOnThePlatform() {
		platform.signIn("u100", "monkey", "s100");
		XGameSdk.logout();
		// logout must call dkLogout, so the stub no longer has a user.
		assertNull(platform.dkGetMyBaseInfo(null));
		assertEquals(List.of("nativeLogoutCallback 3 logout test..."), logs("game"));
	}

	@Test
	public void loginExAfterALogoutAsksThePlatformAgain() {
		XGameSdk.initSDK(false, 1, 2, 3);
		// A logout from the game and one from the platform must both drop the kept account, so the
		// next loginEX asks the platform again and fails with nobody signed in.
		for (Runnable signOut : new Runnable[] {XGameSdk::logout, platform::signOutByPlatform}) {
			platform.signIn("u100", "monkey", "s100");
			XGameSdk.login();
			signOut.run();
			assertNull(XGameSdk.getUid());
			assertNull(XGameSdk.getSid());

			ShadowLog.clear();
			XGameSdk.loginEX();
			assertEquals(List.of("nativeLoginResultCallback 6 login fail code:1022"), logs("game"));
		}
	}

	@Test
	public void payChargesAndReportsTheOrder() {
		// The first charge is left unpaid and the second is paid. Each charge gets a fresh serial.
		XGameSdk.pay("p7", "gold", 6.99f, "a bag of gold", "buy gold", 1, 10, "cp");
		platform.setChargePaid(true);
		XGameSdk.pay("p7", "gold", 6.99f, "a bag of gold", "buy gold", 1, 10, "cp");

		List<String> charges = logs("DkPlatform");
		String first = charges.get(charges.size() - 2);
		// Pulls the serial out of the log line so later checks can match it.
		String serial = first.replaceAll(".* serial=(\\S+) .*", "$1");
		assertTrue(serial, serial.matches("[0-9a-f]{32}"));
		// The price 6.99 reaches dkUniPayForCoin as amount 6, while the ratio, coin name and
		// description pass through unchanged.
		assertEquals("dkUniPayForCoin ratio=10 coin=gold serial=" + serial + " amount=6 description=buy gold", first);
		assertNotEquals(first, charges.get(charges.size() - 1));

		List<String> game = logs("game");
		// Each charge sends the game two reports: the pay result with the platform's DK-prefixed
		// order id that contains the serial, then the serial for backup. The unpaid charge reports
		// code 11 and the paid one 10.
		assertEquals(4, game.size());
		assertTrue(game.get(0), game.get(0).matches("nativePayCallback 11 DK\\S*" + serial + " p7 \\d+ receiptData 11 buy gold"));
		assertEquals("nativeSaveTransactionIdentifierToLogForBackup " + serial, game.get(1));
		assertTrue(game.get(2), game.get(2).startsWith("nativePayCallback 10 DK"));
	}

	@Test
	public void startUserLoginSendsTheRecord() {
		XGameSdk.startUserLogin("r9", 12, 3, "u100", 2);
		// The int arguments reach statUserLogin as strings, in the same order.
		assertEquals("statUserLogin roleId=r9 roleLevel=12 serverId=3 userId=u100 loginType=2",
				logs("MiniSDKManager").get(1));
	}

	@Test
	public void getUserInfoByTokenReportsSuccess() {
		// For this token a login success, code 1, is reported.
		XGameSdk.getUserInfoByToken("token");
		assertEquals(List.of("nativeLoginResultCallback 1 login test..."), logs("game"));
	}

	@Test
	public void onDestroyReleasesThePlatform() {
		XGameSdk.onDestroy();
		assertTrue(logs("DkPlatform").contains("dkReleaseResource"));
	}
}
