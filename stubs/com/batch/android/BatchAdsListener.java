// Stand-in for the Batch SDK ad load listener (com.batch.android.BatchAdsListener).
package com.batch.android;

public interface BatchAdsListener {
	void onFailToLoadAdForMoment(AdMoment moment);

	void onAdAvailableForMoment(AdMoment moment);
}
