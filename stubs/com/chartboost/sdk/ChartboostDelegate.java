// Stand-in for the Chartboost SDK delegate (com.chartboost.sdk.ChartboostDelegate): the callbacks
// the app implements.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {
	boolean shouldRequestInterstitialsInFirstSession();

	boolean shouldRequestInterstitial(String location);

	boolean shouldRequestMoreApps();

	boolean shouldDisplayMoreApps();

	boolean shouldDisplayLoadingViewForMoreApps();

	boolean shouldDisplayInterstitial(String location);

	boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation callback);

	void didShowMoreApps();

	void didShowInterstitial(String location);

	void didFailToRecordClick(String url, CBError.CBClickError error);

	void didFailToLoadMoreApps(CBError.CBImpressionError error);

	void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

	void didDismissMoreApps();

	void didDismissInterstitial(String location);

	void didClickMoreApps();

	void didCloseMoreApps();

	void didClickInterstitial(String location);

	void didCloseInterstitial(String location);

	void didCacheMoreApps();

	void didCacheInterstitial(String location);
}
