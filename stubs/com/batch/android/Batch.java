// Stand-in for the Batch SDK (com.batch.android.Batch): keeps the config and push settings,
// logs lifecycle calls, and never has an ad: a load reports a failure on the main looper.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Batch {
	private static final String TAG = "Batch";
	static Config config;

	public static void setConfig(Config c) {
		config = c;
	}

	public static void onStart(Activity activity) {
		Log.d(TAG, "onStart " + activity);
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop " + activity);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		Log.d(TAG, "onNewIntent " + intent);
	}

	public static void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy " + activity);
	}

	public static class Ads {
		static boolean autoLoad = true;
		static BatchAdsListener listener;

		public static void setAutoLoad(boolean auto) {
			autoLoad = auto;
		}

		public static void setAdListener(BatchAdsListener l) {
			listener = l;
		}

		/**
		 * There is never an ad, so the listener set at call time hears of the failure.
		 */
		public static void load() {
			final BatchAdsListener l = listener;
			if (l == null) return;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onFailToLoadAdForMoment(AdMoment.DEFAULT);
				}
			});
		}

		public static boolean hasAdReadyForMoment(AdMoment moment) {
			return false;
		}

		/**
		 * Nothing is shown; the listener is told so.
		 */
		public static void display(Activity activity, AdMoment moment, final AdDisplayListener l) {
			if (l == null) return;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onNoAdDisplayed();
				}
			});
		}
	}

	public static class Push {
		static String gcmSenderId;
		static int smallIconResourceId;
		static Bitmap largeIcon;

		public static void setGCMSenderId(String id) {
			gcmSenderId = id;
		}

		public static void setSmallIconResourceId(int id) {
			smallIconResourceId = id;
		}

		public static void setLargeIcon(Bitmap icon) {
			largeIcon = icon;
		}
	}
}
