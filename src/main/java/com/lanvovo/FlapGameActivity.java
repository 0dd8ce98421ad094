/*
 * Runs the game view for the mode given in the intent (0 when the extra is absent) and ties its
 * lifecycle to the shared sound and analytics managers. onCreate pushes the activity onto both,
 * and onPause pops it only when the activity is finishing. Resume and pause start and stop the
 * view's threads and the music. The view calls gameOver on the UI thread once per game; it updates
 * the stored count and best score, submits the score, then shows either a record dialog or a
 * review prompt. The two static methods render a score image and share it through the app's own
 * dialog or a system chooser.
 */
package com.lanvovo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.elrador.NTUtils.PlayStoreReviewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Game screen for the mode given in the "mode" extra. It keeps the stats of each game over.
 */
public class FlapGameActivity extends FragmentActivity {
	FlapSurfaceView surfaceView;
	PlayStoreReviewManager reviewManager;
	int mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mode = getIntent().getIntExtra("mode", 0);
		// The view must exist before onResume and onPause, which call into it.
		surfaceView = new FlapSurfaceView(this, mode);
		setContentView(surfaceView);
		
		SoundManager.sharedInstance().pushActivity(this);
		AnalyticsManager.sharedInstance().pushActivity(this);
		
		reviewManager = new PlayStoreReviewManager(this, getPackageName(),
				Settings.IS_AMAZON ? PlayStoreReviewManager.Type.AMAZON : PlayStoreReviewManager.Type.GOOGLE,
				getString(R.string.review_mail_subject),
				getString(R.string.review_question), getString(R.string.review_question_yes), getString(R.string.review_question_no),
				getString(R.string.review_review), getString(R.string.review_review_yes), getString(R.string.review_review_no),
				getString(R.string.review_suggestion), getString(R.string.review_suggestion_yes), getString(R.string.review_suggestion_no));
		reviewManager.setCheckpoints(new int[] { 5, 15, 30 });
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsManager.sharedInstance().onStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsManager.sharedInstance().onStop(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts GL rendering and the view's 60-per-second logic thread. Each resume pairs with
		// the pause below.
		surfaceView.onResume();
		SoundManager.sharedInstance().playMusic(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the logic thread and waits for it to end before the GL thread pauses, so no game
		// step runs while the activity is paused.
		surfaceView.onPause();
		
		// Leaving: the home screen takes the music over without a break.
		if (isFinishing()) {
			SoundManager.sharedInstance().popActivity();
			AnalyticsManager.sharedInstance().popActivity();
		}
		SoundManager.sharedInstance().pauseMusic(this);
	}
	
	/**
	 * Stats of the game just lost. The review prompt may come only when no record dialog shows.
	 */
	public void gameOver(int score) {
		StatManager stats = StatManager.sharedInstance();
		
		// -1 means no game yet
		stats.setGameCount(this, Math.max(stats.getGameCount(this, mode), 0) + 1, mode);
		// Every game over is reported and submitted. The submit is dropped when the player is not
		// signed in.
		AnalyticsManager.sharedInstance().reportFail(mode);
		GameCenterManager.sharedInstance().submitScore(LevelManager.sharedInstance(mode).leaderboard(), score);
		
		// Strictly greater, so tying the record is not a record: with a best of 12, a score of 12
		// goes to the review prompt.
		if (score > stats.getHighScore(this, mode)) {
			stats.setHighScore(this, score, mode);
			new BestScoreDialog(this, mode, score).show();
		}
		else {
			reviewManager.askForReview(this);
		}
	}
	
	/**
	 * Renders the score image and both texts for the score, then opens the app's share dialog. The
	 * listener is passed on to that dialog.
	 */
	public static void shareScoreStatic(Context context, int mode, int score, TwitterShareDialog.ShareButtonListener listener) {
		Bitmap image = BirdCanvas.createScoreImage(context, score, mode, false);
		String message = context.getResources().getString(R.string.share_message, score);
		String messageToShare = context.getResources().getString(R.string.share_text, score);
		new TwitterShareDialog(context, mode, message, messageToShare, image, listener).show();
	}
	
	/**
	 * The image goes through the app's FileProvider, so the app that the player picks can read it.
	 */
	public static void shareScoreIntentStatic(Context context, int score, int mode) {
		Bitmap image = BirdCanvas.createScoreImage(context, score, mode, false);
		// If writing the file fails, the IOException is caught and nothing is shared.
		try {
			// The fixed name means each share overwrites the last image. getUriForFile throws
			// IllegalArgumentException unless this folder is covered by the provider's configured
			// paths.
			File folder = new File(context.getCacheDir(), "shared");
			folder.mkdirs();
			File file = new File(folder, "score.png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect.
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.lanvovo.fileprovider", file));
			intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_text, score));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.general_share)));
		} catch (IOException e) {
		}
	}
}
