package com.lanvovo;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.chartboost.sdk.Chartboost;

/**
 * Interstitial manager backed by Chartboost
 */
public class MoPubManager extends InterstitialManager {

	@Override
	public boolean onBackPressed(Activity activity) {
		// Back is consumed while Chartboost handles it, while an interstitial is showing, or
		// within 100 ms of one being dismissed.
		return (cb.onBackPressed() || interstialOnScreen || (lastInterstitialDismiss>0 && (System.currentTimeMillis() - lastInterstitialDismiss) <= 100)) ? true : super.onBackPressed(activity);
	}

	private Chartboost cb;

	public MoPubManager(boolean debug, Activity activity) {
		super(debug, activity);
		cb = Chartboost.sharedChartboost();

		// Only used for the debug log.
		boolean isTablet = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		if(debug)
			Log.d("InterstitialManager", "is tablet " + isTablet);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
		cb.onStart(activity);

		cb.startSession();

		// An interstitial is cached on every start so one is ready to show.
		cb.cacheInterstitial();
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		cb.onStop(activity);
	}

	public boolean showInterstitial() {
		return super.showInterstitial(null);
	}


	boolean interstialOnScreen = false;
	/**
	 * -1 means nothing has been dismissed yet, which turns off the 100 ms window.
	 */
	long lastInterstitialDismiss = -1;

}
