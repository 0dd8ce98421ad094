/*
 * Exercises the ad layer under Robolectric: the fallback chain of MultipleInterstitialManager, the
 * back-press guard around a shown or just dismissed interstitial, the pacing MainActivity applies
 * when the player comes back from a game, and the Chartboost-only MoPubManager. Network failures
 * are read back from the log tag InterstitialManager through failures(). The main looper is idled
 * so that callbacks posted to it run before anything is checked.
 */
package com.lanvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Names of the networks that logged a failure, in log order. Each message under the tag that
	 * contains Fail is cut just before " =>", so such a message must contain " =>"; otherwise
	 * indexOf gives -1 and substring throws.
	 */
	static List<String> failures() {
		return ShadowLog.getLogsForTag("InterstitialManager").stream().filter(log -> log.msg.contains("Fail"))
				.map(log -> log.msg.substring(0, log.msg.indexOf(" =>"))).collect(Collectors.toList());
	}

	@Test
	public void theChainFallsBackFromBatchToInMobiToChartboostAndStopsUntilShown() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clears the log so that failures() sees only this manager, not the one MainActivity made
		// during setup.
		ShadowLog.clear();
		MultipleInterstitialManager ads = new MultipleInterstitialManager(true, main);
		ads.initialize(main);
		ads.onStart(main);
		// The network callbacks are posted to the main looper; without this idle the chain would
		// not get past its first request.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> chain = Arrays.asList("Batch", "Inmobi", "Chartboost");
		assertEquals(chain, failures());
		assertEquals(MultipleInterstitialManager.Network.LAST, ads.currentNetwork);

		// Nothing to show: the exhausted chain starts over from Batch, and a second ask while it
		// runs requests nothing more.
		ShadowLog.clear();
		assertFalse(ads.showInterstitial(main));
		assertEquals(MultipleInterstitialManager.Network.BATCH, ads.currentNetwork);
		assertFalse(ads.showInterstitial(main));
		shadowOf(Looper.getMainLooper()).idle();
		// Each network appears once, not twice, so the second showInterstitial made while the
		// chain was running added no requests.
		assertEquals(chain, failures());
		assertEquals(MultipleInterstitialManager.Network.LAST, ads.currentNetwork);
	}

	@Test
	public void backIsIgnoredWhileAnInterstitialShowsAndJustAfter() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MultipleInterstitialManager ads = (MultipleInterstitialManager) main.interstitialManager;
		// The private listener given to InMobi is read by reflection, so the test can play the
		// SDK's show and dismiss callbacks itself.
		IMInterstitialListener inMobi = Host.field(ads.im, "listener");
		inMobi.onShowInterstitialScreen(ads.im);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		inMobi.onDismissInterstitialScreen(ads.im);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// Moving the recorded dismissal 200 ms into the past ends the guard, so the window after a
		// dismissal is under 200 ms.
		ads.lastInterstitialDismiss -= 200;
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theThirdReturnFromAGameShowsAnInterstitialThenTheDelayApplies() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		int[] shown = { 0 };
		// An ad network that always has an ad, so the pacing alone decides.
		main.interstitialManager = new InterstitialManager(false, main) {
			@Override
			public boolean showInterstitial(Activity activity) {
				shown[0]++;
				return true;
			}
		};
		// A plain pause and resume, with no game started, must not count as a return from a game.
		controller.pause().resume();
		assertEquals(0, shown[0]);
		for (int game = 1; game <= 6; game++) {
			GameTest.button(main, "开始").performClick();
			// The lifecycle the home screen goes through when the game activity ends. Games 1 and
			// 2 show nothing, game 3 shows the first ad, and games 4 to 6 leave the count at 1.
			controller.pause().stop().restart().start().resume();
			// once shown, the two minute delay holds: a kept counter would show again at 6
			assertEquals("game " + game, game < 3 ? 0 : 1, shown[0]);
		}
	}

	@Test
	public void chartboostOnlyManagerConfiguresChartboostAndGuardsBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Chartboost gets its onCreate with an activity before MoPubManager starts a session on
		// it.
		Chartboost.sharedChartboost().onCreate(activity, null, null, null);
		MoPubManager ads = new MoPubManager(true, activity);
		ads.onStart(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// the session starts with the app id, and the failed cache reaches the manager
		assertTrue(ShadowLog.getLogsForTag("Chartboost").stream().anyMatch(log -> log.msg.equals("startSession YOUR_CHARTBOOST_APP_ID")));
		assertEquals(Arrays.asList("Chartboost"), failures());
		// The guard, case by case: false by default, true while an ad is on screen, true right
		// after a dismissal, and false once that dismissal is 200 ms old.
		assertFalse(ads.onBackPressed(activity));
		ads.interstitialOnScreen = true;
		assertTrue(ads.onBackPressed(activity));
		ads.interstitialOnScreen = false;
		ads.lastInterstitialDismiss = System.currentTimeMillis();
		assertTrue(ads.onBackPressed(activity));
		ads.lastInterstitialDismiss -= 200;
		assertFalse(ads.onBackPressed(activity));
		// With the only network's cache failed, there is nothing to show.
		assertFalse(ads.showInterstitial());
	}
}
