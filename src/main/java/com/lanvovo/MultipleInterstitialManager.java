/*
 * Rotates interstitial ad requests through Batch, InMobi and Chartboost, and falls back to the
 * parent InterstitialManager when none of them has an ad ready. loadInterstitial asks only the
 * network named by currentNetwork. Each network's failure callback advances currentNetwork and
 * loads again, so one failed request walks the chain toward Network.LAST. showInterstitial shows
 * whichever network has an ad ready, then resets the chain to Batch after a display or once the
 * chain is exhausted. Close callbacks start the next load, and onBackPressed relies on the
 * on-screen flag and dismiss time kept by the InMobi listener.
 */
package com.lanvovo;

import android.app.Activity;
import android.util.Log;

import com.batch.android.AdDisplayListener;
import com.batch.android.AdMoment;
import com.batch.android.Batch;
import com.batch.android.BatchAdsListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

public class MultipleInterstitialManager extends InterstitialManager {
	
	private ChartboostDelegate chartBoostDelegate;
	private Chartboost cb;
	IMInterstitial im = null;
	/**
	 * Set true by InMobi's show callback and false by its dismiss callback; while it is true,
	 * onBackPressed consumes the back key.
	 */
	boolean interstitialOnScreen = false;
	/**
	 * Time in epoch millis of the last InMobi dismissal. It stays -1 until the first one, which
	 * onBackPressed treats as no dismissal.
	 */
	long lastInterstitialDismiss = -1;
	/**
	 * Network whose request is next or in flight; only nextNetwork and resetNetwork change it.
	 */
	int currentNetwork = Network.BATCH;
	/**
	 * Keeps loadInterstitial to one request at a time. Only nextNetwork and resetNetwork clear it,
	 * not success callbacks, so a cached ad blocks further loads until it is shown or the chain
	 * resets.
	 */
	boolean isLoading = false;
	private Activity referenceActivity;
	
	/**
	 * Order of the fallback chain. LAST is one past the final network and matches no branch in
	 * loadInterstitial.
	 */
	static class Network {
		public static final int BATCH = 0;
		public static final int INMOBI = 1;
		public static final int CHARTBOOST = 2;
		public static final int LAST = 3;
	}
	
	public MultipleInterstitialManager(boolean debug, Activity activity) {
		super(debug, activity);
		
		referenceActivity = activity;
		if (Settings.IS_AMAZON) {
			InMobi.initialize(activity, "YOUR_INMOBI_AMAZON_APP_ID");
		} else {
			InMobi.initialize(activity, "YOUR_INMOBI_APP_ID");
		}
		
		chartBoostDelegate = new ChartboostDelegate() {
			
			@Override
			public boolean shouldRequestInterstitialsInFirstSession() {
				return true;
			}
			
			@Override
			public boolean shouldRequestInterstitial(String location) {
				return true;
			}
			
			@Override
			public boolean shouldRequestMoreApps() {
				return true;
			}
			
			@Override
			public boolean shouldDisplayMoreApps() {
				return true;
			}
			
			@Override
			public boolean shouldDisplayLoadingViewForMoreApps() {
				return true;
			}
			
			@Override
			public boolean shouldDisplayInterstitial(String location) {
				return true;
			}
			
			@Override
			public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation callback) {
				return false;
			}
			
			@Override
			public void didShowMoreApps() {}
			@Override
			public void didShowInterstitial(String location) {}
			public void didFailToLoadUrl(String url) {}
			@Override
			public void didFailToRecordClick(String url, CBError.CBClickError error) {}
			@Override
			public void didFailToLoadMoreApps(CBError.CBImpressionError error) {}
			public void didFailToLoadMoreApps() {}
			
			@Override
			public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
				if (MultipleInterstitialManager.this.debug) Log.d("InterstitialManager", "Chartboost => didFailToLoadInterstitial " + location + " error " + error);
				// A Chartboost failure moves the chain from 2 to LAST (3), where loadInterstitial
				// sends no request.
				nextNetwork();
				loadInterstitial();
			}
			
			@Override
			public void didDismissMoreApps() {}
			
			@Override
			public void didDismissInterstitial(String location) {
				// Sends a request only if isLoading was cleared, as showInterstitial does when it
				// displays an ad.
				loadInterstitial();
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
			public void didCacheInterstitial(String location) {
				if (MultipleInterstitialManager.this.debug) Log.d("InterstitialManager", "Chartboost => didCacheInterstitial " + location);
			}

		};
		
		cb = Chartboost.sharedChartboost();
	}
	
	private BatchAdsListener batchAdsListener = new BatchAdsListener() {
		
		@Override
		public void onFailToLoadAdForMoment(AdMoment moment) {
			if (debug) Log.d("InterstitialManager", "Batch => didFailToLoadInterstitial " + moment);
			// A Batch failure advances the chain to InMobi and requests from it at once.
			nextNetwork();
			loadInterstitial();
		}
		
		@Override
		public void onAdAvailableForMoment(AdMoment moment) {
			if (debug) Log.d("InterstitialManager", "Batch => didCacheInterstitial " + moment);
		}
	};
	
	private AdDisplayListener batchAdDisplayListener = new AdDisplayListener() {
		
		@Override
		public void onNoAdDisplayed() {
			loadInterstitial();
		}
		
		@Override
		public void onAdDisplayed() {
			
		}
		
		@Override
		public void onAdCancelled() { }
		
		@Override
		public void onAdClosed() {
			loadInterstitial();
		}
		
		@Override
		public void onAdClicked() { }
	};
		
	private IMInterstitialListener inMobiDelegate = new IMInterstitialListener() {
		
		/**
		 * Called when the interstitial is loaded successfully.
		 */
		@Override
		public void onInterstitialLoaded(IMInterstitial interstitial) {
			if (debug) Log.d("InterstitialManager", "Inmobi => onInterstitialLoaded");
		}

		@Override
		public void onDismissInterstitialScreen(IMInterstitial interstitial) {
			if (debug) Log.d("InterstitialManager", "Inmobi => onDismissInterstitialScreen");
			// Recorded so that onBackPressed can swallow a back press arriving within 100 ms of
			// the close.
			lastInterstitialDismiss = System.currentTimeMillis();
			interstitialOnScreen = false;
			loadInterstitial();
		}

		@Override
		public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode code) {
			if (debug) Log.d("InterstitialManager", "Inmobi => onInterstitialFailed");
			// An InMobi failure advances the chain to Chartboost.
			nextNetwork();
			loadInterstitial();
		}
		@Override
		public void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> map) {
			if (debug) Log.d("InterstitialManager", "Inmobi => onInterstitialInteraction " + map);
		}
		@Override
		public void onLeaveApplication(IMInterstitial interstitial) {}
		
		@Override
		public void onShowInterstitialScreen(IMInterstitial interstitial) {
			if (debug) Log.d("InterstitialManager", "Inmobi => onShowInterstitialScreen");
			interstitialOnScreen = true;
		}
		
	};
	
	/**
	 * Restarts the chain at Batch and clears the guard, so the next loadInterstitial sends a
	 * request.
	 */
	private void resetNetwork() {
		isLoading = false;
		currentNetwork = Network.BATCH;
	}
	
	private boolean shouldResetNetwork() {
		return currentNetwork == Network.LAST;
	}
	
	/**
	 * Clears the guard and advances the chain, clamping at LAST: from CHARTBOOST (2) it goes to 3,
	 * and later calls stay at 3.
	 */
	private void nextNetwork() {
		isLoading = false;
		currentNetwork++;
		if (currentNetwork > Network.LAST) {
			currentNetwork = Network.LAST;
		}
	}

	@Override
	public void initialize(Activity activity) {
		super.initialize(activity);
		// The INMOBI branch of loadInterstitial dereferences im, so im must be created here before
		// the chain reaches INMOBI.
		resetNetwork();
		if (Settings.IS_AMAZON) {
			im = new IMInterstitial(activity, "YOUR_INMOBI_AMAZON_APP_ID");
			cb.onCreate(activity, "YOUR_CHARTBOOST_AMAZON_APP_ID", "YOUR_CHARTBOOST_AMAZON_APP_SIGNATURE", chartBoostDelegate);
		} else {
			im = new IMInterstitial(activity, "YOUR_INMOBI_APP_ID");
			cb.onCreate(activity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE", chartBoostDelegate);
		}
		im.setIMInterstitialListener(inMobiDelegate);
		
	}
	
	@Override
	public boolean onBackPressed(Activity activity) {
		// Chartboost gets the back key first; after that, an InMobi ad on screen consumes it.
		if (cb.onBackPressed())
			return true;
		else if (interstitialOnScreen) {
			return true;
		} else if (lastInterstitialDismiss <= 0 || System.currentTimeMillis() - lastInterstitialDismiss > 100) { 
			return super.onBackPressed(activity);
		} else {
			return true;
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		cb.onDestroy(activity);
		// im stays null until initialize runs.
		if (im != null)
			im.destroy();
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
		// Registers the Batch listener before the load below, which goes to Batch after a reset.
		Batch.Ads.setAdListener(batchAdsListener);
		cb.onStart(activity);
		cb.startSession();
		loadInterstitial();
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		cb.onStop(activity);
	}
	
	private void loadInterstitial() {
		
		if (!isLoading) {
			// Set before the branch, so at LAST, where no branch matches, isLoading stays true and
			// later calls send nothing until resetNetwork runs.
			isLoading = true;
			if (currentNetwork == Network.CHARTBOOST) cb.cacheInterstitial();
			else if (currentNetwork == Network.INMOBI) im.loadInterstitial();
			else if (currentNetwork == Network.BATCH) Batch.Ads.load();
		}
		
	}
	
	@Override
	public boolean showInterstitial(Activity activity) {
		
		boolean displayed = false;
		// Checks the networks in the reverse of load order and uses whichever has an ad ready,
		// whatever currentNetwork is.
		if ( cb.hasCachedInterstitial() ) {
			cb.showInterstitial();
			displayed = true;
		} else if ( (im != null) && ( IMInterstitial.State.READY.equals(im.getState()) ) ) {
			im.show();
			displayed = true;
		} else if ( Batch.Ads.hasAdReadyForMoment(AdMoment.DEFAULT) ){
			Batch.Ads.display(activity, AdMoment.DEFAULT, batchAdDisplayListener);
			displayed = true;
		}
		
		// After all three networks fail, currentNetwork is 3. A show attempt then resets it, so
		// the load below asks Batch again.
		if (displayed || shouldResetNetwork()) {
			resetNetwork();
		}
		
		if (displayed) {
			return true;
		}else {
			loadInterstitial();
		}
		
		// Nothing was ready, so the parent's showInterstitial decides the result.
		return super.showInterstitial(activity) ;
		
	}

}
