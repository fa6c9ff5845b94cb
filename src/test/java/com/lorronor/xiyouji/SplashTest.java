/*
 * Robolectric tests of the Splash launch activity. After the looper advances 2000 ms, Splash is
 * expected to show a label and a progress bar, move the game data into filesDir/.xiyoudata, and
 * then start xiyouji and finish itself. The tests control when the move task's background work
 * runs by swapping ShadowPausedAsyncTask's executor, and they deliver its messages by idling the
 * main looper. They check the label counts, the files that arrived, and that pressing back twice
 * leaves without starting the game.
 */
package com.lorronor.xiyouji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duoku.platform.R;
import com.lorronor.xiyouji.DK.xiyouji;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Before
	public void setUp() {
		// The move task runs its background part at execute(), its results come through the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void launchUnpacksDataAndStartsTheGame() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The progress views only appear once the splash delay has passed.
		assertNull(splash.findViewById(R.id.label));

		// idleFor runs the delayed step that starts the move. The plain idle that follows delivers
		// the progress and finish messages posted during that step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		shadowOf(Looper.getMainLooper()).idle();

		TextView label = splash.findViewById(R.id.label);
		ProgressBar bar = splash.findViewById(R.id.ProgressBar);
		// The label shows done/total after the tip text. Here every one of the 7 items was
		// reached.
		assertEquals(splash.getString(R.string.move_res_tip) + " (7/7)", label.getText().toString());
		assertEquals(7, bar.getMax());
		assertEquals(7, bar.getProgress());
		File data = new File(splash.getFilesDir(), ".xiyoudata");
		assertTrue(new File(data, "fileindexfile.xml").isFile());
		assertTrue(new File(data, "lzdata/hero.txt").isFile());
		assertTrue(new File(data, "lzdata/maps/map1.txt").isFile());
		assertTrue(splash.isFinishing());
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(xiyouji.class.getName(), started.getComponent().getClassName());

		ShadowLog.clear();
		// Starting the game with the intent Splash sent must init DkPlatform with the configured
		// ids first, then set orientation 1.
		Robolectric.buildActivity(xiyouji.class, started).setup();
		assertEquals("init appid=1001 appkey=local-app-key category=ONLINE_Game",
				ShadowLog.getLogsForTag("DkPlatform").get(0).msg);
		assertEquals("dkSetScreenOrientation 1", ShadowLog.getLogsForTag("DkPlatform").get(1).msg);
	}

	@Test
	public void launchGoesOnWhenTheDataCannotBeUnpacked() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		File data = new File(splash.getFilesDir(), ".xiyoudata");
		assertTrue(data.mkdirs());
		// A plain file where the lzdata folder belongs makes the move fail early. The label keeps
		// its last count, 2 of 7, and the game is still started.
		assertTrue(new File(data, "lzdata").createNewFile());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(splash.getString(R.string.move_res_tip) + " (2/7)", ((TextView) splash.findViewById(R.id.label)).getText().toString());
		assertEquals(xiyouji.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceCancelsTheMoveAndLeaves() {
		List<Runnable> held = new ArrayList<>();
		// Holding the background runnable instead of running it keeps the move pending while back
		// is pressed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Exactly one task was queued by the delayed step.
		assertEquals(1, held.size());

		splash.onBackPressed();
		assertEquals(splash.getString(R.string.splash_exit_tip), ShadowToast.getTextOfLatestToast());
		// The first back press only shows the exit toast.
		assertFalse(splash.isFinishing());

		splash.onBackPressed();
		assertTrue(splash.isFinishing());
		// The held work runs after Splash has left, and the cancelled task's results must not
		// start the game.
		held.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void backTwiceDuringTheSplashStartsNothing() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.onBackPressed();
		splash.onBackPressed();
		assertTrue(splash.isFinishing());

		// The delayed step must do nothing once Splash is finishing: no label is shown and no move
		// or game start happens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(splash.findViewById(R.id.label));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
