/*
 * Tests PlayStoreReviewManager's review prompt: when FlapGameActivity asks for it, how the
 * question steps lead to the store page or a mail draft, and the 20-hour spacing kept in shared
 * preferences. The helpers read the latest dialog: question finds the visible step, label reads
 * its text, and answer presses yes or no.
 */
package com.lanvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrador.NTUtils.CenteredTextButton;
import com.elrador.NTUtils.PlayStoreReviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * The latest dialog can be an older one that is already dismissed, hence the isShowing check.
	 */
	static boolean reviewShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof PlayStoreReviewManager.ReviewDialog && dialog.isShowing();
	}

	/** The visible question: its label, then yes and no. */
	static ViewGroup question() {
		// Each step is a group of three children with a CenteredTextButton second. Only the
		// visible one matches, and the first one found depth first wins.
		return Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewGroup.class,
				v -> v.getVisibility() == View.VISIBLE && v.getChildCount() == 3 && v.getChildAt(1) instanceof CenteredTextButton);
	}

	static String label() {
		return ((TextView) question().getChildAt(0)).getText().toString();
	}

	static void answer(boolean yes) {
		question().getChildAt(yes ? 1 : 2).performClick();
	}

	PlayStoreReviewManager manager(boolean ignoreDate, int... checkpoints) {
		// One subject, then three question, yes and no triples: the first question, the review
		// request and the suggestion request.
		PlayStoreReviewManager manager = new PlayStoreReviewManager(activity, "com.lanvovo", PlayStoreReviewManager.Type.GOOGLE, "subject",
				"question", "yes", "no", "review", "yes", "no", "suggestion", "yes", "no");
		manager.setCheckpoints(checkpoints);
		// With ignoreDate true the manager asks without the 20-hour spacing;
		// itAsksAtMostOnceIn20Hours sets it false.
		manager.ignoreDate = ignoreDate;
		return manager;
	}

	@Test
	public void theFifthGameWithoutARecordAsksForAStoreReview() {
		Intent intent = new Intent(activity, FlapGameActivity.class).putExtra("mode", 0);
		FlapGameActivity game = Robolectric.buildActivity(FlapGameActivity.class, intent).setup().get();
		// Score 5 is a record, so the best-score dialog is shown rather than a review prompt.
		game.gameOver(5);
		assertTrue(ShadowDialog.getLatestDialog() instanceof BestScoreDialog);
		ShadowDialog.getLatestDialog().dismiss();
		for (int i = 1; i < 5; i++) {
			game.gameOver(1);
			assertFalse(reviewShowing());
		}
		// The fifth game in a row without a record is the one that asks.
		game.gameOver(1);
		assertTrue(reviewShowing());
		assertEquals(game.getString(R.string.review_question), label());
		answer(true);
		assertEquals(game.getString(R.string.review_review), label());
		answer(true);
		assertFalse(reviewShowing());
		// Yes at both steps opens the store listing for the package passed to the manager, as a
		// VIEW intent.
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.lanvovo", store.getDataString());
	}

	@Test
	public void answersLeadToMailOrStoreAndThenStopThePrompts() {
		PlayStoreReviewManager manager = manager(true, 1, 2, 3, 10);
		assertTrue(manager.askForReview(activity));
		// No to the first question leads to the suggestion step, and yes there sends a mail
		// through a chooser.
		answer(false);
		assertEquals("suggestion", label());
		answer(true);
		assertFalse(reviewShowing());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// Once the mail has been offered, the manager stops asking.
		assertFalse(manager.askForReview(activity));

		// Declining the review skips the question next time; accepting it then ends the prompts.
		manager.reset();
		// After reset the manager asks again. Yes then no closes the dialog at the review step,
		// and the next ask opens straight at that step.
		assertTrue(manager.askForReview(activity));
		answer(true);
		answer(false);
		assertFalse(reviewShowing());
		assertTrue(manager.askForReview(activity));
		assertEquals("review", label());
		answer(true);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// Accepting the review also ends the prompts.
		assertFalse(manager.askForReview(activity));
	}

	@Test
	public void itAsksAtMostOnceIn20Hours() {
		long hour = 60 * 60 * 1000;
		String key = "APP_STORE_REVIEW_MANAGER_LAST_DATE_KEY";
		// The last prompt time is written straight into the manager's preference file. 19 hours
		// ago is within the spacing, and 21 hours is past it.
		activity.getSharedPreferences("review_pref", Context.MODE_PRIVATE).edit().putLong(key, System.currentTimeMillis() - 19 * hour).commit();
		assertFalse(manager(false, 1, 2).askForReview(activity));
		assertFalse(reviewShowing());
		activity.getSharedPreferences("review_pref", Context.MODE_PRIVATE).edit().putLong(key, System.currentTimeMillis() - 21 * hour).commit();
		PlayStoreReviewManager manager = manager(false, 1, 2);
		assertTrue(manager.askForReview(activity));
		assertTrue(reviewShowing());
		// that showing starts a new 20 hours
		ShadowDialog.getLatestDialog().dismiss();
		// Showing the prompt stored a new time, so asking again at once is refused.
		assertFalse(manager.askForReview(activity));
	}
}
