package com.lanvovo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.batch.android.Batch;
import com.batch.android.Config;

public class BatchManager {
	private static BatchManager instance = new BatchManager();

	public static BatchManager sharedInstance() {
		if (instance == null) {
			instance = new BatchManager();
		}
		return instance;
	}
	
	/**
	 * Sets the Batch config and push options. The large notification icon is decoded from the
	 * launcher drawable once, here.
	 */
	public void initialize(Application application) {
		Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
		
		// ads are not loaded automatically
		Batch.Ads.setAutoLoad(false);
		
		// push notifications
		Batch.Push.setGCMSenderId("YOUR_GCM_SENDER_ID"); // YOUR GOOGLE PROJECT ID
		Batch.Push.setSmallIconResourceId(R.drawable.ic_stat_notify);
		Batch.Push.setLargeIcon(BitmapFactory.decodeResource(application.getResources(), R.drawable.ic_launcher));
	}
	
	protected void onStart(Activity activity) {
		// forwards the activity start to Batch
		Batch.onStart(activity);
	}
	
	protected void onStop(Activity activity) {
		// forwards the activity stop to Batch
		Batch.onStop(activity);
	}
	
	public void onNewIntent(Activity activity, Intent intent) {
		// forwards new intents to Batch
		Batch.onNewIntent(activity, intent);
	}
	
	public void onDestroy(Activity activity) {
		// forwards the activity destruction to Batch
		Batch.onDestroy(activity);
	}
}
