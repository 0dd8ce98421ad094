/*
 * Shows interstitial ads through the Chartboost SDK, on top of the shared InterstitialManager
 * base. The constructor starts Chartboost with a store-specific app id and the delegate below.
 * onStart opens a session and caches an interstitial so one can be ready later. The delegate
 * records when an ad is on screen and when it was dismissed, which onBackPressed uses to consume
 * back presses. showInterstitial shows a cached ad when there is one and otherwise falls back to
 * the base class.
 */
package com.lanvovo;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * Interstitial manager backed by Chartboost
 */
public class MoPubManager extends InterstitialManager {

	@Override
	public boolean onBackPressed(Activity activity) {
		// A back press is consumed when Chartboost handles it, while an ad is showing, or within
		// 100 ms of a dismissal; the base class is asked only after all three. Starting
		// lastInterstitialDismiss at -1 keeps the time window off until the first dismissal.
		return cb.onBackPressed() || interstitialOnScreen || (lastInterstitialDismiss>0 && (System.currentTimeMillis() - lastInterstitialDismiss) <= 100) || super.onBackPressed(activity);
	}

	private Chartboost cb;

	/**
	 * Feeds the back-press guard: on screen from show until dismiss, which starts the 100 ms window.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
		@Override
		public boolean shouldRequestInterstitialsInFirstSession() { return true; }
		@Override
		public boolean shouldRequestInterstitial(String location) { return true; }
		@Override
		public boolean shouldRequestMoreApps() { return true; }
		@Override
		public boolean shouldDisplayMoreApps() { return true; }
		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() { return true; }
		@Override
		public boolean shouldDisplayInterstitial(String location) { return true; }
		@Override
		public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation callback) { return false; }
		@Override
		public void didShowMoreApps() {}
		@Override
		public void didShowInterstitial(String location) {
			interstitialOnScreen = true;
		}
		@Override
		public void didFailToRecordClick(String url, CBError.CBClickError error) {}
		@Override
		public void didFailToLoadMoreApps(CBError.CBImpressionError error) {}
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			if (debug) Log.d("InterstitialManager", "Chartboost => didFailToLoadInterstitial " + location + " error " + error);
		}
		@Override
		public void didDismissMoreApps() {}
		@Override
		public void didDismissInterstitial(String location) {
			lastInterstitialDismiss = System.currentTimeMillis();
			interstitialOnScreen = false;
		}
		@Override
		public void didClickMoreApps() {}
		@Override
		public void didCloseMoreApps() {}
		@Override
		public void didClickInterstitial(String location) {}
		@Override
		public void didCloseInterstitial(String location) {}
		@Override
		public void didCacheMoreApps() {}
		@Override
		public void didCacheInterstitial(String location) {}
	};

	public MoPubManager(boolean debug, Activity activity) {
		super(debug, activity);
		cb = Chartboost.sharedChartboost();
		if (Settings.IS_AMAZON) {
			cb.onCreate(activity, "YOUR_CHARTBOOST_AMAZON_APP_ID", "YOUR_CHARTBOOST_AMAZON_APP_SIGNATURE", chartBoostDelegate);
		} else {
			cb.onCreate(activity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE", chartBoostDelegate);
		}

		// Large and extra-large screen layouts count as tablets; the value is only logged.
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

		// Caching here means an ad may already be loaded by the time showInterstitial runs.
		cb.cacheInterstitial();
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		cb.onStop(activity);
	}

	public boolean showInterstitial() {
		if (cb.hasCachedInterstitial()) {
			cb.showInterstitial();
			return true;
		}
		// With nothing cached, the base class is asked with a null activity.
		return super.showInterstitial(null);
	}


	boolean interstitialOnScreen = false;
	long lastInterstitialDismiss = -1;

}
