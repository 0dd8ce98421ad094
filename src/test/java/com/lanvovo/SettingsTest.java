/*
 * Covers the home screen's icon buttons and the sound state behind them under Robolectric. It
 * tests the settings tiles for music, effects and the games sign-in, the games button and
 * leaderboard, the about dialog, the +1 button's target, and music carrying on across the game
 * activity. Private fields of dialogs and tiles are read through Host.field, and the shared
 * SoundManager is checked after each change.
 */
package com.lanvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrador.NTUtils.AboutDialog;
import com.elrador.NTUtils.IconButton;
import com.elrador.NTUtils.IconCanvasDrawer.Type;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusOneButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Context context = RuntimeEnvironment.getApplication();
	SoundManager sound = SoundManager.sharedInstance();

	/**
	 * Clicks the icon of the given type and returns the newest dialog, which is the one the click
	 * opened.
	 */
	static Dialog click(MainActivity main, Type icon) {
		Host.find(main.home, IconButton.class, b -> b.iconType == icon).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static boolean on(View tile) throws ReflectiveOperationException {
		// The tile's private on flag, unboxed from the Boolean that Host.field returns.
		return Host.field(tile, "on");
	}

	@Test
	public void musicAndEffectsTurnOffAndStayOff() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the start reaches push and analytics
		assertTrue(ShadowLog.getLogsForTag("Batch").stream().anyMatch(log -> log.msg.startsWith("onStart")));
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(log -> log.msg.equals("activityStart MainActivity")));

		View popup = Host.field(click(main, Type.SETTINGS), "popup");
		View music = Host.field(popup, "music");
		View effects = Host.field(popup, "effects");
		// Turning music off sets muteSong, stops the player at once and turns the tile off.
		music.performClick();
		assertTrue(sound.muteSong);
		assertFalse(sound.mediaPlayer.isPlaying());
		assertFalse(on(music));

		// With effects on, a flap plays clic_3 in the pool. The played list is then cleared, so
		// the next check sees only what follows.
		sound.playFlap();
		assertTrue(shadowOf(sound.pool).wasResourcePlayed(R.raw.clic_3));
		shadowOf(sound.pool).clearPlayed();
		// Turning effects off sets mute, after which a flap plays nothing.
		effects.performClick();
		assertTrue(sound.mute);
		assertFalse(on(effects));
		sound.playFlap();
		assertFalse(shadowOf(sound.pool).wasResourcePlayed(R.raw.clic_3));

		// A fresh SoundManager initialised from the same context reads both mutes back, so the
		// choice outlives the instance.
		SoundManager next = new SoundManager();
		next.initialize(context);
		assertTrue(next.muteSong && next.mute);

		// music back on plays again
		music.performClick();
		assertTrue(sound.mediaPlayer.isPlaying());
		assertTrue(on(music));
	}

	@Test
	public void theGamesTileSignsInAndOut() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View games = Host.field(Host.field(click(main, Type.SETTINGS), "popup"), "games");
		assertFalse(on(games));
		games.performClick();
		// Sign-in finishes asynchronously, so the test waits for it; signing out on the next click
		// takes effect at once.
		Host.waitFor(() -> GameCenterManager.sharedInstance().isSignedIn());
		assertTrue(on(games));
		games.performClick();
		assertFalse(GameCenterManager.sharedInstance().isSignedIn());
		assertFalse(on(games));
	}

	@Test
	public void theGamesButtonSignsInThenShowsTheModesLeaderboard() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, Type.GAMES);
		Host.waitFor(() -> GameCenterManager.sharedInstance().isSignedIn());
		// The first press only signs in and starts no activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		Intent intent = new Intent(context, FlapGameActivity.class).putExtra("mode", 0);
		// A finished mode 0 game with a score of 7 gives the leaderboard a score to show.
		Robolectric.buildActivity(FlapGameActivity.class, intent).setup().get().gameOver(7);

		click(main, Type.GAMES);
		// Once signed in, the press starts the leaderboard for result, with the mode 0 leaderboard
		// id and the score 7 as extras.
		Intent board = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LevelManager.sharedInstance(0).leaderboard(), board.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
		assertEquals(7, board.getLongExtra(GamesClient.EXTRA_SCORE, -1));
	}

	@Test
	public void aboutShowsNameVersionAndDescription() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog about = click(main, Type.INFO);
		assertTrue(about instanceof AboutDialog);
		// Each text must appear as an exact label somewhere in the dialog's view tree.
		for (String text : new String[] { "Mr Flap", context.getString(R.string.us_app_version), context.getString(R.string.us_description) })
			assertNotNull(text, Host.find(about.getWindow().getDecorView(), TextView.class, label -> label.getText().toString().equals(text)));
	}

	@Test
	public void plusOnePointsAtTheStorePage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PlusOneButton plusOne = Host.find(main.home, PlusOneButton.class, b -> true);
		// The target is read from the button's private url field by reflection.
		assertEquals("https://play.google.com/store/apps/details?id=com.lanvovo", Host.field(plusOne, "url"));
	}

	@Test
	public void musicKeepsPlayingIntoTheGameAndBackHome() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The player is taken before the game starts, so the same instance is checked at each
		// step.
		MediaPlayer player = sound.mediaPlayer;
		assertTrue(player.isPlaying());
		ActivityController<FlapGameActivity> game = GameTest.startGame(controller);
		assertTrue(player.isPlaying());

		// Android's order on back: the game pauses, home comes back, then the game goes.
		game.get().finish();
		// Finishing and pausing the game must not stop the music, and neither must the home
		// screen's return or the game's destruction.
		game.pause();
		assertTrue(player.isPlaying());
		controller.restart().start().resume();
		game.stop().destroy();
		assertTrue(player.isPlaying());
	}

	@Test
	public void thePreviewDialogShowsTheScoreImage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestScoreDialog dialog = new TestScoreDialog(activity);
		dialog.show();
		// The first ImageView in the dialog holds the score image, and its bitmap must have a
		// non-zero size.
		ImageView image = Host.find(dialog.getWindow().getDecorView(), ImageView.class, v -> true);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertTrue(bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
	}
}
