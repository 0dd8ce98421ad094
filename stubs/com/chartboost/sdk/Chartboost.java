// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost): one shared instance that keeps
// the app ids and delegate, never caches an interstitial, and reports each cache request as failed
// on the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static final Chartboost instance = new Chartboost();

	String appId;
	String appSignature;
	ChartboostDelegate delegate;

	/**
	 * Passed to the delegate before a click goes through; never used here.
	 */
	public interface CBAgeGateConfirmation {
	}

	public static Chartboost sharedChartboost() {
		return instance;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.appId = appId;
		this.appSignature = appSignature;
		this.delegate = delegate;
	}

	public void onStart(Activity activity) {
		Log.d(TAG, "onStart " + activity);
	}

	public void onStop(Activity activity) {
		Log.d(TAG, "onStop " + activity);
	}

	public void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy " + activity);
	}

	/**
	 * Nothing is ever on screen, so back is never consumed.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void startSession() {
		Log.d(TAG, "startSession " + appId);
	}

	public void cacheInterstitial() {
		final ChartboostDelegate d = delegate;
		if (d == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				d.didFailToLoadInterstitial("Default", CBError.CBImpressionError.NO_AD_FOUND);
			}
		});
	}

	public boolean hasCachedInterstitial() {
		return false;
	}

	public void showInterstitial() {
	}
}
