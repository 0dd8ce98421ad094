/*
 * Shows a best-score popup coloured from the level that the score reaches in the given mode, and
 * plays the record sound when shown. The left button shares the score on Twitter, opening a login
 * dialog first when the user is not logged in. The right button hands the score to
 * FlapGameActivity's share-intent flow. Touching outside the popup does not dismiss it.
 */
package com.lanvovo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.elrador.NTUtils.ColorStruct;
import com.elrador.NTUtils.CustomDialog;
import com.elrador.NTUtils.IconButton;
import com.elrador.NTUtils.IconCanvasDrawer;
import com.elrador.NTUtils.Utils;

public class BestScoreDialog extends CustomDialog {
	int mode;
	
	public BestScoreDialog(Context context, int mode, int score) {
		super(context);
		// Must be set before the Popup below is built, because the Popup constructor reads mode to
		// choose the level colours.
		this.mode = mode;
		
		setCanceledOnTouchOutside(false);	
		setContentView(new Popup(context, score));
	}
	
	@Override
	public void show() {
		SoundManager.sharedInstance().playRecord();
		super.show();
	}
	
	private class Popup extends BirdPopup {
		IconButton shareButton;
		IconButton shareIntentButton;

		public Popup(Context context, final int score) {
			super(context, context.getResources().getString(R.string.congrats_body));
			
			// design
			
			int levelForScore = LevelManager.sharedInstance(mode).levelForScore(score);
			LevelManager.Level level = LevelManager.sharedInstance(mode).level(levelForScore);
			
			ColorStruct baseColor = level.levelColor;
			// Both variants shift the level colour by a negative offset: -0.1 for the popup design
			// and -0.2 for the button backgrounds.
			ColorStruct lighterBaseColor = baseColor.addOffset(-0.1f);
			ColorStruct darkerBaseColor = baseColor.addOffset(-0.2f);
			int tunnelBackgroundColor = Color.parseColor(LevelManager.sharedInstance(mode).tunnelColor());
			
			setDesign(tunnelBackgroundColor, baseColor.color(), lighterBaseColor.color(), level.darkBeak);
			
			// setup buttons
			
			shareButton = new IconButton(context);
			shareButton.useBitmap = true;
			shareButton.iconColor = tunnelBackgroundColor;
			shareButton.iconScale = 0.6f;
			shareButton.iconType = IconCanvasDrawer.Type.TWITTER;
			shareButton.setBackgroundColor(darkerBaseColor.color());
			shareButton.addAlphaListener(0.8f);
			addView(shareButton);

			shareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (TwitterManager.sharedInstance().isLoggedIn()) {
						shareScore(score);
					}
					else {						
						TwitterManager.LoginListener loginListener = new TwitterManager.LoginListener() {
							public void didLoginToTwitter(Context context) {
								// Posts the share to a handler on the main looper, so it runs on
								// the main thread whichever thread delivers the login callback.
								new Handler(context.getMainLooper()).post(new Runnable() {
									public void run() {
										shareScore(score);
									}
								});
							}
						};
						
						TwitterManager.sharedInstance().showLoginDialog(v.getContext(), loginListener);
					}
				}
			});
			
			shareIntentButton = new IconButton(context);
			shareIntentButton.useBitmap = true;
			shareIntentButton.iconColor = tunnelBackgroundColor;
			shareIntentButton.iconScale = 0.55f;
			shareIntentButton.iconType = IconCanvasDrawer.Type.SHARE;
			shareIntentButton.setBackgroundColor(darkerBaseColor.color());
			shareIntentButton.addAlphaListener(0.8f);
			addView(shareIntentButton);
			
			shareIntentButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					shareScoreIntent(score);
				}
			});
		}
		
		/**
		 * Splits the width in two with a 2 dp gap. At 2 px per dp and width 600, the Twitter
		 * button spans 0 to 298 and the share-intent button spans 302 to 600.
		 */
		public void layoutButton(int topOfButton, int width, int height) {
			int hSpace = Utils.convertDPToPixel(getContext(), 1);

			shareButton.layout(0, topOfButton, width / 2 - hSpace, topOfButton + height);
			shareIntentButton.layout(width / 2 + hSpace, topOfButton, width, topOfButton + height);
		}
		
		public int buttonHeight() {
			// Tablets get taller buttons, 90 dp instead of 60 dp, converted to pixels.
			return Utils.convertDPToPixel(getContext(), Utils.isTablet(getContext()) ? 90 : 60);
		}
		
		public void close() {
			BestScoreDialog.this.dismiss();
		}
		
		public void shareScore(int score) {
			FlapGameActivity.shareScoreStatic(getContext(), mode, score, null);
		}
		
		public void shareScoreIntent(int score) {
			FlapGameActivity.shareScoreIntentStatic(getContext(), score, mode);
		}
	}
}
