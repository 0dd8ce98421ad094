package com.lanvovo;

/**
 * Build-wide constants. The key fragments are placeholders: real keys are never committed.
 */
public class Settings {
	public static float POPUP_CORNER_RADIUS = 10f;
	
	public static final boolean DEBUG_INTERSTITIALS = false;
	
	public static final boolean LEADERBOARD_ENABLED = true;
	public static final boolean PLUSONE_ENABLED = true;
	
	// store the build is made for
	public static final boolean IS_GOOGLE = true;
	public static final boolean IS_AMAZON = false;
	
	public static final String PLAY_GAMES_COLOR = "#8bc34a";
	public static final String TWITTER_COLOR = "#55acee";
	
	// normal mode level that unlocks the hardcore mode
	public static final int MIN_LEVEL_HARDCORE_MODE = 3;
	
	public static final String APP_NAME = "LanvoVo";
	public static final String APP_URL = "play.google.com";
	
	// TwitterManager builds the consumer key and secret from these fragments
	public static final String FLAP_HASH = "YOUR_TWITTER_";
	public static final String ANALYTICS_KEY_1 = "CONSUMER_KEY";
	public static final String SHARE_HASH = "YOUR_TWITTER_";
	public static final String AD_NETWORK_KEY = "CONSUMER_SECRET_PART";
}
