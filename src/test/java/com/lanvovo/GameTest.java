/*
 * Plays the game end to end under Robolectric: the home screen and its controls, a game started
 * from the start button until the bird dies, and a restart. It also covers scoring and level
 * changes driven by direct calls into FlapRenderer, trap collisions, level lookup by score,
 * per-mode statistics written on game over, and the hardcore unlock. GL calls go through Host.GL,
 * and where timing matters the logic is stepped by hand with gameLogic. AdsTest also uses button,
 * and SettingsTest uses startGame.
 */
package com.lanvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.elrador.NTUtils.CenteredTextButton;
import com.elrador.NTUtils.IconButton;
import com.elrador.NTUtils.IconCanvasDrawer;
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
public class GameTest {
	Context context = RuntimeEnvironment.getApplication();
	StatManager stats = StatManager.sharedInstance();

	/**
	 * Finds the home button with exactly this text, depth first. It returns null when no button
	 * matches, so the caller then fails on first use.
	 */
	static CenteredTextButton button(MainActivity main, String text) {
		return Host.find(main.home, CenteredTextButton.class, b -> b.text.equals(text));
	}

	static ActivityController<FlapGameActivity> startGame(ActivityController<MainActivity> controller) {
		button(controller.get(), "开始").performClick();
		// Takes the intent the click started, so the game is built with the same extras, mode
		// included.
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		// The home screen goes to the background before the game activity is created.
		controller.pause().stop();
		ActivityController<FlapGameActivity> game = Robolectric.buildActivity(FlapGameActivity.class, intent).setup();
		// The host makes the GL surface: the renderer gets it, and the first game starts.
		game.get().surfaceView.renderer.onSurfaceCreated(Host.GL, null);
		game.get().surfaceView.renderer.onSurfaceChanged(Host.GL, 320, 470);
		return game;
	}

	static int startedMode(MainActivity main) {
		button(main, "开始").performClick();
		// Reads the mode extra of the activity the start button launched; -1 means the extra was
		// not set. getNextStartedActivity removes that intent, so each call sees only its own
		// start.
		return shadowOf(main).getNextStartedActivity().getIntExtra("mode", -1);
	}

	@Test
	public void theLauncherOpensTheHomeScreenWithTheStats() throws Exception {
		// Stats for mode 0 are written before the activity exists, so the home screen reads them
		// when it is created.
		stats.setHighScore(context, 12, 0);
		stats.setGameCount(context, 30, 0);
		// Checks that the launcher entry resolves to MainActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		for (String text : new String[] { "NORMAL", "HARDCORE", "开始" }) assertTrue(button(main, text).isShown());
		// a press dims the start button, and a cancelled press (a parent took the gesture) undims it
		CenteredTextButton start = button(main, "开始");
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(0.3f, start.getAlpha(), 0);
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(1f, start.getAlpha(), 0);
		// The score view is matched by its simple class name, and its private fields are read by
		// reflection.
		View score = Host.find(main.home, View.class, v -> v.getClass().getSimpleName().equals("Score"));
		assertEquals(12, (int) Host.<Integer>field(score, "best"));
		assertEquals(30, (int) Host.<Integer>field(score, "count"));
		for (IconCanvasDrawer.Type type : new IconCanvasDrawer.Type[] { IconCanvasDrawer.Type.SETTINGS, IconCanvasDrawer.Type.GAMES, IconCanvasDrawer.Type.INFO }) {
			assertTrue(Host.find(main.home, IconButton.class, b -> b.iconType == type).isShown());
		}
		assertTrue(Host.find(main.home, PlusOneButton.class, v -> true).isShown());
		// the bird bobs
		assertNotNull(Host.find(main.home, View.class, v -> v.getClass().getSimpleName().equals("LanvoVo")).getAnimation());
	}

	@Test
	public void playsFromTheStartButtonUntilTheBirdHitsATrap() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<FlapGameActivity> gameController = startGame(controller);
		FlapGameActivity game = gameController.get();
		assertEquals(0, game.mode);
		FlapRenderer renderer = game.surfaceView.renderer;
		assertEquals(FlapRenderer.GameState.WAITING, renderer.state);

		// Until the first tap the renderer waits; the tap alone moves it to NORMAL.
		Host.touch(game.surfaceView);
		assertEquals(FlapRenderer.GameState.NORMAL, renderer.state);
		// One frame is drawn by hand through the no-op GL, since the host makes no surface that
		// would call onDrawFrame.
		renderer.onDrawFrame(Host.GL);

		// Left alone, the bird sinks onto the planet, under every hole, and the first trap hits it.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BestScoreDialog);
		// By now one game is counted for mode 0, and with no trap passed the best score recorded
		// is 0.
		assertEquals(FlapRenderer.GameState.GAMEOVER, renderer.state);
		assertEquals(1, stats.getGameCount(context, 0));
		assertEquals(0, stats.getHighScore(context, 0));
		ShadowDialog.getLatestDialog().dismiss();

		// A touch restarts: the restart animation runs, then a new game waits for its first tap.
		Host.touch(game.surfaceView);
		// The restart runs by itself; the wait ends when a fresh game is back in WAITING with its
		// turns at 0.
		Host.waitFor(() -> renderer.state == FlapRenderer.GameState.WAITING);
		assertEquals(0, renderer.turns);

		game.onBackPressed();
		assertTrue(game.isFinishing());
		gameController.pause().stop().destroy();
		controller.restart().start().resume();
		// Once the game is destroyed and home resumes, home is again the caller in charge of
		// sound.
		assertTrue(SoundManager.sharedInstance().callerIsMaster(controller.get()));
	}

	@Test
	public void aFullTurnScoresAndEnoughTurnsChangeTheLevel() {
		// A renderer built for mode 0 with no activity or GL surface; its logic is driven by
		// direct calls.
		FlapRenderer renderer = new FlapSurfaceView(context, 0).renderer;
		renderer.reset();
		// With the traps gone nothing can hit the bird, so 360 logic steps make exactly one turn.
		renderer.traps.clear();
		renderer.state = FlapRenderer.GameState.NORMAL;
		for (int i = 0; i < 360; i++) renderer.gameLogic();
		assertEquals(1, renderer.turns);

		LevelManager.Level first = LevelManager.sharedInstance(0).level(0);
		renderer.createNewTraps();
		while (renderer.turns < first.numberOfTurns) renderer.addTurn();
		assertEquals(1, renderer.levelIndex);
		assertEquals(0, renderer.turnsInLevel);
		for (Trap trap : renderer.traps) assertEquals(Trap.TrapState.DISAPPEARING, trap.state);

		// Once the old traps are gone the next level's come, in its colour.
		while (renderer.removeTimer != null) renderer.gameLogic();
		// Level 1 of the normal table has 2 traps.
		assertEquals(LevelManager.sharedInstance(0).level(1).trapCount, renderer.traps.size());
		assertEquals(LevelManager.sharedInstance(0).level(1).levelColor.color(), renderer.clearColor.color());
	}

	@Test
	public void theBirdPassesOnlyInsideTheHole() {
		FlapRenderer renderer = new FlapSurfaceView(context, 0).renderer;
		renderer.reset();
		// reset makes at least one trap, and its angle and hole are then set by hand.
		Trap trap = renderer.traps.get(0);
		// reset leaves the bird straight above the planet, just past angle 360 in this direction
		trap.angle = 359;
		float birdHeight = renderer.initialBirdRadius() - 40 * renderer.PTM_RATIO;
		// With the hole centred on the bird's height the bird passes. Moving the centre out by
		// half the hole height puts the bird on the hole's edge, which counts as a hit.
		trap.holeRadius = birdHeight;
		assertFalse(renderer.checkBirdCollisionWithTrap(trap));
		trap.holeRadius = birdHeight + trap.halfHoleHeight;
		assertTrue(renderer.checkBirdCollisionWithTrap(trap));
		// Half a turn away, the trap cannot reach the bird whatever its hole.
		trap.angle = 180;
		assertFalse(renderer.checkBirdCollisionWithTrap(trap));
	}

	@Test
	public void levelsAreLookedUpByScore() {
		LevelManager levels = LevelManager.sharedInstance(0);
		// Worked through the normal table, whose turns are 3, 3, 4, 4, 5, 5 and 6: a score of -1
		// or 2 stays on index 0, and 3 reaches index 1.
		int first = levels.level(0).numberOfTurns;
		assertEquals(0, levels.levelForScore(-1));
		assertEquals(0, levels.levelForScore(first - 1));
		assertEquals(1, levels.levelForScore(first));
		// totalTurns is 30. A score of 30 walks past all seven levels to index 7, while 29 stops
		// at index 6, one less.
		assertEquals(levels.levelForScore(levels.totalTurns) - 1, levels.levelForScore(levels.totalTurns - 1));
		// past the last level the last one goes on
		assertEquals(levels.level(1000).trapCount, levels.level(levels.levelForScore(levels.totalTurns)).trapCount);
	}

	@Test
	public void gameOverKeepsGamesPlayedAndTheBestScorePerMode() {
		ShadowLog.clear();
		// The mode comes from the intent extra, here 1 for hardcore.
		Intent intent = new Intent(context, FlapGameActivity.class).putExtra("mode", 1);
		FlapGameActivity game = Robolectric.buildActivity(FlapGameActivity.class, intent).setup().get();

		// gameOver is called directly with a score, without any play. 4 is a first record, so the
		// best-score dialog opens and the tracker logs a hardcore failure.
		game.gameOver(4);
		assertEquals(1, stats.getGameCount(context, 1));
		assertEquals(4, stats.getHighScore(context, 1));
		assertTrue(ShadowDialog.getLatestDialog() instanceof BestScoreDialog);
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(log -> log.msg.contains("GAME_HARDCORE") && log.msg.contains("FAIL")));

		// 2 is below the best of 4: the game is counted, the best is kept, and no dialog is left
		// showing.
		game.gameOver(2);
		assertEquals(2, stats.getGameCount(context, 1));
		assertEquals(4, stats.getHighScore(context, 1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		game.gameOver(9);
		assertEquals(9, stats.getHighScore(context, 1));
		// Mode 0 was never played, so its best reads -1, which hardcoreAvailable treats as no
		// score.
		assertEquals(-1, stats.getHighScore(context, 0));
	}

	@Test
	public void hardcoreStaysLockedUntilTheNormalBestReachesItsLevel() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no normal best, the hint dialog appears and the start button still launches mode 0.
		button(main, "HARDCORE").performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint instanceof SimpleBirdAlertDialog);
		assertEquals(0, startedMode(main));

		int turns = 0;
		// The first MIN_LEVEL_HARDCORE_MODE - 1 levels have 3 and 3 turns, which sum to 6. A best
		// of 5 stays at index 1, shown as level 2, below 3; a best of 6 reaches index 2, shown as
		// level 3.
		for (int i = 0; i < Settings.MIN_LEVEL_HARDCORE_MODE - 1; i++) turns += LevelManager.sharedInstance(0).level(i).numberOfTurns;
		stats.setHighScore(context, turns - 1, 0);
		assertFalse(LevelManager.hardcoreAvailable(context, false));
		stats.setHighScore(context, turns, 0);

		// A new home screen reads the stored best when it is created.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		button(main, "HARDCORE").performClick();
		assertEquals(1, startedMode(main));
		// the choice is kept for the next launch
		assertEquals(1, startedMode(Robolectric.buildActivity(MainActivity.class).setup().get()));
	}
}
