// Stand-in for the Batch SDK ad display listener (com.batch.android.AdDisplayListener).
package com.batch.android;

public interface AdDisplayListener {
	void onNoAdDisplayed();

	void onAdDisplayed();

	void onAdCancelled();

	void onAdClosed();

	void onAdClicked();
}
