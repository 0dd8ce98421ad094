/*
 * Hosts the launcher screen, a view tree drawn in code where the player picks the normal or
 * hardcore mode, sees that mode's best score and game count, and starts a game. The activity
 * forwards its lifecycle callbacks to shared managers for sound, sign-in, analytics, batching and
 * interstitial ads. It passes the chosen mode to the game activity as an extra. The inner Home
 * view group owns every child view and the current mode, which it saves in preferences and pushes
 * to its children through updateWithMode. Home.onLayout places all children by hand and also
 * creates and starts the bobbing animation. Coming back from a game may show an interstitial in
 * onResume.
 */
package com.lanvovo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.plus.PlusOneButton;
import com.lanvovo.LevelManager.Level;
import com.elrador.NTUtils.AboutDialog;
import com.elrador.NTUtils.CGRect;
import com.elrador.NTUtils.CenteredTextButton;
import com.elrador.NTUtils.ColorManager;
import com.elrador.NTUtils.ColorStruct;
import com.elrador.NTUtils.IconButton;
import com.elrador.NTUtils.IconCanvasDrawer;
import com.elrador.NTUtils.IconCanvasDrawer.Type;
import com.elrador.NTUtils.Utils;

public class MainActivity extends FragmentActivity {

	/**
	 * Created in onCreate; every later lifecycle and back-press callback forwards to it.
	 */
	InterstitialManager interstitialManager;
	/**
	 * Set by startGame and cleared by the next onResume, so an interstitial is only considered
	 * when coming back from a game, not on first launch or after any other pause.
	 */
	boolean returningFromGame = false;

	Home home;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every activity result is passed on to the games manager without filtering by request
		// code.
		GameCenterManager.sharedInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// A static popup setting, set before any dialog can be shown from this screen; tablets get
		// twice the corner radius.
		Settings.POPUP_CORNER_RADIUS = Utils.isTablet(this)? 20f : 10f;


		// Sound is initialized with the application context, and this activity is then registered
		// with it.
		SoundManager.sharedInstance().initialize(this.getApplicationContext());
		SoundManager.sharedInstance().pushActivity(this);
		interstitialManager = new MultipleInterstitialManager(Settings.DEBUG_INTERSTITIALS, this);
		interstitialManager.initialize(this);

                // Set up Twitter
                TwitterManager.sharedInstance().initialize(this);

		// Home's constructor already reads the saved mode and applies its colors; mainActivity
		// must be set before the start button can reach startGame.
		home = new Home(this);
		home.mainActivity = this;

		setContentView(home);

		//setup the social managers
			GameCenterManager.sharedInstance().pushActivity(this);
			GameCenterManager.sharedInstance().initialize(this);
		
			AnalyticsManager.sharedInstance().pushActivity(this);

		}

	@Override
	protected void onDestroy() {
                // Batch and interstitial managers are released before the framework's own
                // teardown.
                BatchManager.sharedInstance().onDestroy(this);
		interstitialManager.onDestroy(this);

                super.onDestroy();
	}


        @Override
	protected void onNewIntent(Intent intent) {
                // The batch manager sees the new intent before the superclass handles it.
                BatchManager.sharedInstance().onNewIntent(this, intent);
                super.onNewIntent(intent);
        }

	@Override
	protected void onPause() {
		super.onPause();

		SoundManager.sharedInstance().pauseMusic(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears expired delay state first. Then, only on return from a game, an interstitial is
		// tried when the delay manager allows content. nextCondition advances only when
		// showInterstitial reports that an ad was shown.
		FlapContentDelayManager.sharedInstance().resetIfExpired();
		if (returningFromGame) {
			returningFromGame = false;
			if (FlapContentDelayManager.sharedInstance().shouldDisplayContent() && interstitialManager.showInterstitial(this))
				FlapContentDelayManager.sharedInstance().nextCondition();
		}


		SoundManager.sharedInstance().playMusic(this);

		// The finished game may have changed the best score, the game count and the hardcore
		// unlock, so all three are refreshed here.
		home.updateScore();
		home.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		GameCenterManager.sharedInstance().onStart(this);  
		AnalyticsManager.sharedInstance().onStart(this); 

		// On the very first start nothing has been laid out yet, so both animations are still null
		// and this does nothing; onLayout starts them instead.
		home.startAnimations();

                BatchManager.sharedInstance().onStart(this);
		interstitialManager.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		GameCenterManager.sharedInstance().onStop(this);
		AnalyticsManager.sharedInstance().onStop(this); 
		//Stop animations
		home.stopAnimations();

                BatchManager.sharedInstance().onStop(this);
		interstitialManager.onStop(this);


        }



	@Override
	public void onBackPressed() {
		// The interstitial manager gets the first chance to consume the back press; only when it
		// returns false does the default handling, which finishes the activity, run.
		if (!interstitialManager.onBackPressed(this)) super.onBackPressed();
	}

	/**
	 * Launches the game with the current mode as the "mode" int extra and flags the return for
	 * onResume. overridePendingTransition must follow startActivity directly to apply to this
	 * transition.
	 */
	public void startGame() {

		SoundManager.sharedInstance().playOpen();

		Intent intent = new Intent(this, FlapGameActivity.class);
		intent.putExtra("mode", home.mode);
		startActivity(intent);
		returningFromGame = true;
		overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
	}


	/**
	 * Root view of the screen. Children are created in the constructor and positioned only in
	 * onLayout; only the +1 button is measured.
	 */
	private class Home extends ViewGroup {

		public MainActivity mainActivity;

		/**
		 * Guards the body animation so repeated start calls from onStart and every onLayout do not
		 * restart it.
		 */
		boolean play = false;

		TranslateAnimation bodyAnimation = null;
		/**
		 * Half of the spare height around the bird, computed in onLayout; the body animation
		 * travels from +offset to -offset.
		 */
		float animationOffset = 0;

		public Home(Context context) {
			super(context);

			// The mode is restored from private preferences, defaulting to 0. Values 0 and 1 are
			// the LevelManager indices used for the normal and hardcore buttons below.
			mSharedPreferences = context.getApplicationContext().getSharedPreferences("home_pref", Context.MODE_PRIVATE);

			mode = mSharedPreferences.getInt(KEY_MODE, 0);

			//Create UI
			menu = new Menu(context);
			addView(menu);


			// Each mode button takes its text color from its own mode, so these colors do not
			// change when the selected mode changes.
			normal = new MenuButton(context, Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-CondensedBold.ttf"), 0.44f, context.getResources().getString(R.string.mode_normal).toUpperCase(), Color.parseColor(LevelManager.sharedInstance(0).tunnelColor()));
			normal.addAlphaListener();
			addView(normal);

			hardcore = new MenuButton(context, Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-CondensedBold.ttf"), 0.44f, context.getResources().getString(R.string.mode_hardcore).toUpperCase(), Color.parseColor(LevelManager.sharedInstance(1).tunnelColor()));
			hardcore.addAlphaListener();
			addView(hardcore);

			score = new Score(context);
			addView(score);

			planet = new Planet(context);
			addView(planet);

			lanvoVo = new LanvoVo(context);
			addView(lanvoVo);

			// Text color 0 is temporary; updateWithMode replaces it with the mode's tunnel color.
			start = new CenteredTextButton(context, Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-CondensedBold.ttf"), 0.44f, "开始", 0);
			start.addAlphaListener();
			addView(start);

			start.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
				mainActivity.startGame();
			}});

			settings = new IconButton(context);
			settings.addAlphaListener();
			settings.useBitmap = true;
			settings.iconType = Type.SETTINGS;
			settings.iconScale = 0.55f;
			settings.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
				showSettings();
			}});
			addView(settings);


			// games stays null when leaderboards are disabled, and onLayout relies on that null
			// check to size the icon row.
			if(Settings.LEADERBOARD_ENABLED) {		

					//Create the leaderboard button
					games = new IconButton(context);
					games.addAlphaListener();
					games.useBitmap = true;
					games.iconType = Type.GAMES;
					games.iconScale = 0.7f;
					games.iconColor = Color.parseColor(Settings.PLAY_GAMES_COLOR);

					games.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
						// Tapping while signed out starts sign-in instead of opening the
						// leaderboard.
						if(GameCenterManager.sharedInstance().isSignedIn()) 
							showLeaderBoard();
						else 
							GameCenterManager.sharedInstance().beginUserInitiatedSignIn();
					}});

					addView(games);

			}

			about = new IconButton(context);
			about.useBitmap = true;
			about.addAlphaListener();

			about.iconType = Type.INFO;
			about.iconScale = 0.55f;

			about.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
				showAbout();
			}});
			addView(about);

			// plusOne stays null when disabled; resume and onLayout both check for that.
			if(Settings.PLUSONE_ENABLED) {

				plusOne =  new PlusOneButton(context);

				plusOne.setAnnotation(0);
				plusOne.setSize(1);
				addView(plusOne);


			}

			normal.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
				switchMode(0);
			}});

			hardcore.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
				switchMode(1);

			}});

			// Must run after every child exists, since it touches the start, icon, planet, bird
			// and score views. It also creates the rounded drawable that onLayout needs. No
			// relayout is requested because the first layout has not happened yet.
			updateWithMode(false);

			// Needs the hardcore button to exist, because it updates that button's padlock.
			unlockIfNecessary(true);

		}

		private static final String KEY_MODE = "mode";


		int mode;

		Menu menu;

		MenuButton normal;
		MenuButton hardcore;


		Score score;

		Planet planet;

		LanvoVo lanvoVo;


		CenteredTextButton start;

		IconButton games;

		IconButton settings;
		IconButton about;

		/**
		 * Once true it stays true; LevelManager is only asked again while it is false.
		 */
		private boolean hardcoreAvailable = false;


		/**
		 * Rebuilt in the new mode's color on each mode change, then given its corner radius in
		 * onLayout and shared as the background of all the icon buttons.
		 */
		PaintDrawable rounded = null;

		PlusOneButton plusOne = null;

		private SharedPreferences mSharedPreferences = null;


		float buttonRadius = 0f;

		@Override
			protected void onLayout(boolean changed, int left, int top, int right,
					int bottom) {

				int width = right - left;
				int height = bottom - top;


				// Example at width 1080: button_size 108, buttons_margin 35 and buttons_spacing 22.
				// With three icons, rowWidth is 3*108+2*22=368, so the row starts at
				// (1080-368)/2=356.
				float button_size = Math.round(width * 0.1f);


				float buttons_margin = Math.round(button_size * 0.32f);

				float buttons_spacing = Math.round(button_size * 0.2f);

				// Settings and about are always present; the games button adds a third slot.
				int buttonCount = 2;

				if(games!=null)
					buttonCount++;

				int rowWidth = (int) button_size  * buttonCount + (int)buttons_spacing * (buttonCount-1);

				float buttonLeft = (width - rowWidth) / 2;

				buttonRadius = button_size / 2f;
				// rounded is never null here, because the constructor's updateWithMode call
				// created it.
				rounded.setCornerRadius(buttonRadius);

				settings.safeSetBackground(rounded);
				about.safeSetBackground(rounded);

				// Icons sit buttons_margin above the bottom edge, left to right: settings, then
				// games if present, then about.
				settings.layout((int)buttonLeft, (int)(height - button_size -buttons_margin), (int) (buttonLeft+button_size), (int) (height - buttons_margin));

				buttonLeft += button_size + buttons_spacing;
				if(games!=null) {
					games.safeSetBackground(rounded);
					games.layout((int)buttonLeft,  (int)(height - button_size - buttons_margin), (int) (buttonLeft+button_size), (int) (height  - buttons_margin));
					buttonLeft += button_size + buttons_spacing;
				}
				about.layout((int)buttonLeft,  (int)(height - button_size - buttons_margin), (int) (buttonLeft+button_size), (int) (height - buttons_margin));

				if(plusOne!=null) {
					plusOne.measure(width, height);
					int plusHeight = plusOne.getMeasuredHeight();
					int plusWidth = plusOne.getMeasuredWidth();

					// The +1 button goes in the bottom-left corner, inset by the same margin as
					// the icon row.
					plusOne.layout((int)buttons_margin, (int)(height - plusHeight - buttons_margin), plusWidth + (int)buttons_margin, (int)(height - buttons_margin));
				}

				// Screens taller than 1.4 times their width get a smaller score band and planet.
				// At 1080x1920 the ratio is 1.78, so score_height is round(0.06*1920*1.5) = 173,
				// planet_size is 0.40*1920 = 768, and modeHeight is round(155.7) = 156.
				float ratio = (float)height / (float)width;
				float score_height = ratio > 1.4f ? 0.06f : 0.08f;
				score_height = Math.round(score_height * height * 1.5f);

				float planet_size = ratio > 1.4f ? 0.40f: 0.43f;
				planet_size = Math.round(planet_size * height);

				int modeHeight = Math.round(score_height * 0.9f);
				menu.layout(0, 0, width, modeHeight);
				normal.layout(0, 0, width / 2, modeHeight);
				hardcore.layout(width / 2, 0, width, modeHeight);
				score.layout(0, modeHeight, width, modeHeight + (int)score_height);

				// The planet is a circle far wider than the screen, centered below it so that
				// exactly planet_size shows above the bottom edge. At width 1080 the radius is
				// 1296 and centerY is 1920-768+1296 = 2448, so the top of the circle is at 1152.
				planet.radius = Math.round(((float)width/2.0f)*2.4f);
				planet.centerX = width/2;
				planet.centerY = height - (int)planet_size + planet.radius;
				planet.layout(0,0,width, height);

				int startTop = planet.centerY - planet.radius;

				// The height expression reduces to a bottom edge at height - button_size -
				// buttons_margin, so the start button spans from the planet's top to the icon row:
				// 1152 to 1777 at 1080x1920.
				start.layout(0, startTop, width, startTop + ((int) (height - button_size - buttons_margin) - startTop));

				// The gap between the score band and the planet top. At 1080x1920 it is
				// 1920-173-156-768 = 823, bird_size is round(493.8) = 494, and the bird gets
				// (823-494)/2 = 164 px above and below.
				int availableHeight = height -  (int) score_height - modeHeight - (int)planet_size;

				float bird_size = Math.round(0.6f * availableHeight);

				animationOffset = ((availableHeight - bird_size) / 2.0f);

				int bird_y_margin = (availableHeight - (int)bird_size)/2;
				// The bird is square, using the same size across as down, and centered
				// horizontally: (1080-494)/2 = 293 px per side in the example.
				int bird_x_margin = (right - left - (int)bird_size)/2;

				// Collapsing first makes the next call a frame change, so lanvoVo.onLayout runs
				// again and repositions the wing for the current mode.
				lanvoVo.layout(0, 0, 0, 0);
				lanvoVo.layout(bird_x_margin, (int)score_height + modeHeight +  bird_y_margin, width - bird_x_margin, (int) (height - planet_size -bird_y_margin));

				// createAnimation builds the animation only once, so later layouts keep the offset
				// from the first layout.
				createAnimation();
				startAnimations();
						}

			private void createAnimation() {
				if(bodyAnimation==null) {
					// Starts offset below its place and moves up by twice the offset, reversing
					// every 800 ms without end; fillAfter keeps the last position when it stops.
					bodyAnimation = new TranslateAnimation(0f, 0f, animationOffset, -animationOffset);

					bodyAnimation.setDuration(800L);
					bodyAnimation.setRepeatMode(Animation.REVERSE);
					bodyAnimation.setRepeatCount(Animation.INFINITE);
					bodyAnimation.setFillAfter(true);

				}
			}


		/**
		 * Runs on every resume, initializing the +1 button for the store selected by the build
		 * flags; with neither flag set it is left uninitialized.
		 */
		public void resume() {
			if(plusOne!=null) {
				if(Settings.IS_AMAZON)
					plusOne.initialize("http://www.amazon.com/gp/mas/dl/android?p=com.lanvovo", 0);
				else if(Settings.IS_GOOGLE)
					plusOne.initialize("https://play.google.com/store/apps/details?id=com.lanvovo", 0);
			}

			// A finished game may have reached the unlock level, so unlock is checked again.
			unlockIfNecessary(false);
		}

		public void showAbout() {
			new AboutDialog(getContext(), 
					"Mr Flap",getResources().getString(R.string.us_app_version), getResources().getString(R.string.us_description)
					).show();
		}

		public void showLeaderBoard() {


			// Opens the leaderboard that belongs to the currently selected mode.
			GameCenterManager.sharedInstance().showLeaderboard(LevelManager.sharedInstance(mode).leaderboard());


		}

		public void showSettings() {
			new SettingsDialog(getContext()).show();
		}

		/**
		 * reset rewinds the animation, which is reused after a cancel. The wing animation is
		 * started on every call because it has its own guard.
		 */
		public void startAnimations() {
			if(!play) {
				if(bodyAnimation!=null) {
					play = true;
					bodyAnimation.reset();

					lanvoVo.startAnimation(bodyAnimation);

				}
			}

			lanvoVo.startAnimation();
		}

		/**
		 * Mirrors startAnimations; the play flag lets the next start call run again.
		 */
		public void stopAnimations() {
			if(play) {
				if(bodyAnimation!=null) {
					play = false;
					bodyAnimation.cancel();
				}
			}

			lanvoVo.stopAnimation();
		}


		/**
		 * Ignored when the mode is unchanged. While hardcore is locked, any switch shows the
		 * unlock hint, filled in with the minimum level, instead of changing mode. commit writes
		 * the preference before returning.
		 */
		public void switchMode(int mode) {
			if(mode!=this.mode) {
				if(hardcoreAvailable) {
					SoundManager.sharedInstance().playOpen();
					this.mode = mode;
					updateWithMode(true);

					//Store value
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putInt(KEY_MODE, this.mode);
					editor.commit();
				}
				else {
					String message = getContext().getResources().getString(R.string.mode_hardcore_unlock_info);
					new SimpleBirdAlertDialog(getContext(), String.format(message, Settings.MIN_LEVEL_HARDCORE_MODE), ColorManager.colorStructFromHex("ffffff"), Color.BLACK).show();
				}
			}
		}

		/**
		 * init is passed to LevelManager: true from the constructor, false on resume. The padlock
		 * is refreshed on every call, even when nothing changed.
		 */
		public void unlockIfNecessary(boolean init){
			if(!hardcoreAvailable) {
				hardcoreAvailable = LevelManager.hardcoreAvailable(getContext(), init);
			}

			hardcore.setLocked(!hardcoreAvailable);
		}

		public void updateScore() {
			score.updateScore();
		}

		/**
		 * Background and start text take the mode's tunnel color, and icons take its level 0
		 * color. The new rounded drawable only reaches the icon buttons in onLayout, which is why
		 * callers changing mode pass true to request a layout.
		 */
		public void updateWithMode(boolean layout) {

			int color = Color.parseColor(LevelManager.sharedInstance(mode).tunnelColor());

			setBackgroundColor(color);

			//Set color
			start.textColor = color;

			rounded = new PaintDrawable(color);

			int iconColor = LevelManager.sharedInstance(mode).level(0).levelColor.color();

			about.iconColor = iconColor;
			settings.iconColor = iconColor;

			planet.setMode(mode);
			lanvoVo.setMode(mode);
			score.setMode(mode);

			about.invalidate();
			settings.invalidate();
			start.invalidate();

			if(layout)
				requestLayout();
		}


		/**
		 * Draws one filled circle in the mode's level 0 color; Home.onLayout sets its center and
		 * radius before laying it out at full screen size.
		 */
		private class Planet extends View {
			int mode;

			public int centerX = 0;
			public int centerY = 0;
			public int radius = 10;

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			public Planet(Context context) {
				super(context);
			}

			@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);

					canvas.drawCircle(centerX, centerY, radius, paint);
				}

			public void setMode(int mode) {
				this.mode = mode;

				paint.setColor(LevelManager.sharedInstance(this.mode).level(0).levelColor.color());

				invalidate();
			}


		}

		/**
		 * Shows the game count on the left and the best score on the right, each next to a bird
		 * face, for the current mode.
		 */
		private class Score extends View {
			Typeface helvetica;

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			int best;
			int count;
			int mode;

			Rect bounds = new Rect();

			public Score(Context context) {
				super(context);
				helvetica = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-CondensedBold.ttf");
			}

			@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);

					// Text height is the view height less a 20% margin at top and bottom. At
					// height 173 the margin is 35, the size is 103, and the spacing is round(20.6)
					// = 21.
					float margin = Math.round(canvas.getHeight() * 0.2f);

					float size = canvas.getHeight() - margin * 2;

					paint.setTypeface(helvetica);

					paint.setTextSize(size);

					//draw text

					float spacing = Math.round(size * 0.2f);

					//Draw best

					if(best>0) {

						// The best score picks a level, and that level's color and beak style are
						// used for both the digits and the face.
						int scoreLevel = LevelManager.sharedInstance(mode).levelForScore(best);

						Level level = LevelManager.sharedInstance(mode).level(scoreLevel);

						ColorStruct colorStruct = level.levelColor;



						paint.setColor(colorStruct.color());

						String text = "" + best;

						paint.getTextBounds(text, 0, text.length(), bounds);



						paint.setTextAlign(Align.CENTER);

						// Putting the baseline at centre plus half the glyph height centres the
						// digits vertically.
						int textHeight = bounds.bottom - bounds.top;


						// With center alignment, x is the text's midpoint, which puts the text's
						// right edge margin px from the view's edge.
						canvas.drawText(text, canvas.getWidth() - margin - bounds.width()/2, canvas.getHeight()/2 + textHeight / 2, paint);

						// The face is a size-by-size square placed spacing px to the left of the
						// text.
						BirdCanvas.drawBirdFace(canvas, CGRect.make(canvas.getWidth() - margin - spacing - bounds.width() - size, margin, size, size), colorStruct, level.darkBeak, false);
					}

					//draw dead birds
					if(count>0) {

						ColorStruct colorStruct = ColorManager.colorStructFromHex(LevelManager.sharedInstance(mode).deadColor());

						paint.setColor(colorStruct.color());

						String text = "" + count;

						paint.getTextBounds(text, 0, text.length(), bounds);

						paint.setTextAlign(Align.CENTER);

						int textHeight = bounds.bottom - bounds.top;


						// Mirrors the best-score layout: the face sits at the left margin, and the
						// text starts spacing px to its right.
						canvas.drawText(text, margin + spacing + size + bounds.width()/2, canvas.getHeight()/2 + textHeight / 2, paint);

						BirdCanvas.drawBirdFace(canvas, CGRect.make(margin, margin, size, size), colorStruct, false, true);

					}
				}

			public void setMode(int mode) {
				this.mode = mode;

				updateScore();
			}

			/**
			 * Reads both values for the current mode, so setMode must have set the mode first.
			 */
			public void updateScore() {
				best = StatManager.sharedInstance().getHighScore(getContext(), mode);
				count = StatManager.sharedInstance().getGameCount(getContext(), mode);
				invalidate();
			}



		}

		/**
		 * Fills the strip behind the two mode buttons: the whole view in normal mode's level 0
		 * color, then the right half in hardcore's.
		 */
		private class Menu extends View {

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			Rect rect = new Rect();

			public Menu(Context context) {
				super(context);
			}

			@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);

					paint.setColor(LevelManager.sharedInstance(0).level(0).levelColor.color());
					canvas.drawPaint(paint);

					paint.setColor(LevelManager.sharedInstance(1).level(0).levelColor.color());


					rect.set(canvas.getWidth() / 2, 0, canvas.getWidth(), canvas.getHeight());
					canvas.drawRect(rect, paint);
				}


		}


		/**
		 * A bird body plus a separate white wing view, so the wing can flap on its own animation.
		 */
		private class LanvoVo extends ViewGroup {
			boolean play = false;

			LanvoVoBody bird;
			View wing;


			TranslateAnimation wingAnimation = null;

			int mode;

			public LanvoVo(Context context) {
				super(context);

				bird = new LanvoVoBody(context);
				addView(bird);

				wing = new View(context);
				wing.setBackgroundColor(Color.WHITE);
				addView(wing);
			}

			@Override
				protected void onLayout(boolean changed, int left, int top,
						int right, int bottom) {

					// Only the width is used, and the body is laid out as a square of that size.
					int size = right - left;

					float beak_width = BirdCanvas.BEAK_WIDTH;
					// This fraction of the view is excluded from the body size used for the wing.
					// LanvoVoBody uses the same formula, so the two must stay in step.
					float eye_free_space = 1 - 1.8f * beak_width - beak_width * beak_width;

					int eye_free = Math.round(size * eye_free_space);

					int body_size = size - eye_free;

					int wing_width = Math.round(body_size * BirdCanvas.WING_SIZE_WIDTH);
					int wing_height = Math.round(body_size * BirdCanvas.WING_SIZE_HEIGHT);

					int wing_y_off = -Math.round(body_size * BirdCanvas.WING_ORIGIN_Y);
					int wing_x = -Math.round(body_size * BirdCanvas.WING_X);

					bird.layout(0, 0, size, size);
					int half = size / 2;

					// In mode 0 the wing's center sits at half + wing_x; in other modes it is
					// shifted right by one wing width. wingTop puts the wing's top half a wing
					// height below half + wing_y_off.
					int wingLeft = half + wing_x - (wing_width/2);
					int wingTop = half + wing_y_off + (wing_height/2);

					if(mode>0) {
						wingLeft = half + wing_x + (wing_width/2);
					}

					int wingRight = wingLeft + wing_width;
					int wingBottom = wingTop + wing_height;

					wing.layout(wingLeft, wingTop, wingRight, wingBottom);

					// Also runs on the first layout, which is where the wing animation is first
					// created and started.
					createAnimation();
					startAnimation();
				}

			private void createAnimation() {
				if(wingAnimation==null) {
					// Flap distance is a fraction of this view's height at the first layout and is
					// not recomputed later.
					float off = getHeight() * BirdCanvas.WING_DELTA_Y;

					wingAnimation = new TranslateAnimation(0f, 0f, -off, off);

					wingAnimation.setDuration(100L);
					wingAnimation.setRepeatMode(Animation.REVERSE);
					wingAnimation.setRepeatCount(Animation.INFINITE);
					wingAnimation.setFillAfter(true);

				}
			}

			/**
			 * Stops the flap so the next layout, which Home forces through its collapse step, can
			 * restart it with the wing in its new place.
			 */
			public void setMode(int mode) {
				stopAnimation();
				this.mode = mode;
				bird.setMode(this.mode);
			}

			public void startAnimation() {

				if(!play) {
					if(wingAnimation!=null) {
						play = true;
						wingAnimation.reset();
						wing.startAnimation(wingAnimation);
					}
				}
			}

			/**
			 * reset in startAnimation lets the cancelled animation be reused.
			 */
			public void stopAnimation() {

				if(play) {
					if(wingAnimation!=null) {
						play = false;
						wingAnimation.cancel();
					}
				}
			}


		}

		/**
		 * Draws the bird in the mode's level 0 color, sized from the canvas width by the same
		 * formula LanvoVo uses.
		 */
		private class LanvoVoBody extends View {
			int mode;

			CGRect rect = new CGRect();

			public LanvoVoBody(Context context) {
				super(context);
			}

			@Override
				protected void onDraw(Canvas canvas) {
					float beak_width = BirdCanvas.BEAK_WIDTH;
					float eye_free_space = 1 - 1.8f * beak_width - beak_width * beak_width;

					int eye_free = Math.round(canvas.getWidth() * eye_free_space);

					float size = canvas.getWidth() - eye_free;


					rect.set(0, 0, canvas.getWidth(), canvas.getHeight());

					BirdCanvas.drawBird(canvas, rect, size, size, false, false, false, LevelManager.sharedInstance(mode).level(0).levelColor, (mode>0));
				}

			public void setMode(int mode) {
				this.mode = mode;
				invalidate();
			}


		}

		/**
		 * Mode button that can show a padlock beside its centered text.
		 */
		private class MenuButton extends CenteredTextButton {

			boolean locked = false;

			public MenuButton(Context context, Typeface font,
					float textRatio, String text, int textColor) {
				super(context, font, textRatio, text, textColor);
			}

			int lockSize = 0;
			int lockMargin = 0;
			int textWidth;

			RectF rect = new RectF();
			@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);

					if(locked) {
						// The padlock is drawn into a new bitmap the size of the canvas on every
						// draw, then drawn onto the canvas with the button paint.
						Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas bitmapCanvas = new Canvas(bitmap);

						// Puts the padlock's left edge half the reserved offset plus half the text
						// width to the left of center.
						int left = (canvas.getWidth() / 2) - (textOffsetX / 2) - (textWidth / 2);
						int top = (canvas.getHeight() - lockSize) / 2;

						rect.set(left, top, lockSize + left, lockSize + top);

						IconCanvasDrawer.drawIcon(bitmapCanvas, getButtonPaint(), Type.PADLOCK, rect);

						canvas.drawBitmap(bitmap, 0, 0, getButtonPaint());
					}

				}

			/**
			 * Changes only the flag and redraws; the reserved width is set in
			 * updateOffsetCallback.
			 */
			public void setLocked(boolean locked) {
				this.locked = locked;
				invalidate();
			}

			@Override
				public void updateOffsetCallback(Rect bounds, float textSize) {
					// Reset on every call, so no room is reserved while the button is unlocked.
					textOffsetX = 0;

					if(locked) {
						// Example: text size 20 gives lockSize 32 and lockMargin -3, so 29 px are
						// reserved. The negative margin lets the padlock overlap the text
						// slightly.
						lockSize = Math.round(1.6f * textSize);
						lockMargin = (int)(-0.1f * lockSize);

						textWidth = bounds.width();

						textOffsetX = lockMargin + lockSize;
					}
				}

		}



	}

}
