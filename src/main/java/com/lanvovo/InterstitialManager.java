package com.lanvovo;

import android.app.Activity;

/**
 * Base of the interstitial managers: shows nothing and consumes no back press. The constructor
 * does not call initialize, so subclasses can set their fields first.
 */
public class InterstitialManager {
	protected boolean debug;
	
	public InterstitialManager(boolean debug, Activity activity) {
		this.debug = debug;
	}
	
	public void initialize(Activity activity) {}
	
	public void onStart(Activity activity) {}
	
	public void onStop(Activity activity) {}
	
	public void onDestroy(Activity activity) {}
	
	public boolean onBackPressed(Activity activity) {
		return false;
	}
	
	public boolean showInterstitial(Activity activity) {
		return false;
	}
}
