/*
 * Keeps a stack of activities, which the caller pushes and pops, and sends analytics events
 * through the tracker of the activity on top. Lifecycle calls go straight to the tracker of the
 * activity passed in. Fail and share reports look up the top activity and are silently dropped
 * when the stack is empty.
 */
package com.lanvovo;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Stack;

public class AnalyticsManager {
	private static AnalyticsManager instance = new AnalyticsManager();

	public static AnalyticsManager sharedInstance() {
		if (instance == null) {
			instance = new AnalyticsManager();
		}
		return instance;
	}
	
	Stack<Activity> stack = new Stack<Activity>();
	
	/**
	 * Returns the top of the stack, or null when nothing is pushed; null makes both report methods
	 * skip sending.
	 */
	private Activity currentActivity() {
		return stack.size() > 0 ? stack.lastElement() : null;
	}
	
	private EasyTracker googleAnalyticsTracker(Activity activity) {
		return activity == null ? null : EasyTracker.getInstance(activity);
	}
	
	public void pushActivity(Activity activity) {
		stack.push(activity);
	}
	
	/**
	 * Throws EmptyStackException if called more often than pushActivity, so each pop must follow a
	 * push.
	 */
	public void popActivity() {
		stack.pop();
	}
	
	public void onStart(Activity activity) {
		EasyTracker googleTracker = googleAnalyticsTracker(activity);		
		if (googleTracker != null) googleTracker.activityStart(activity);
	}
	
	public void onStop(Activity activity) {
		EasyTracker googleTracker = googleAnalyticsTracker(activity);		
		if (googleTracker != null) googleTracker.activityStop(activity);
	}
	
	/**
	 * Builds the event category: mode 1 gives GAME_HARDCORE, and every other mode gives GAME.
	 */
	public String event(int mode) {
		return "GAME" + (mode == 1 ? "_HARDCORE" : "");
	}
	
	public void reportFail(int mode) {
		EasyTracker googleTracker = googleAnalyticsTracker(currentActivity());
		
		if (googleTracker != null) { // report fail
			googleTracker.send(MapBuilder
				      .createEvent(event(mode), "FAIL", null, null)
				      .build()
			);
		}
	}
	
	public void reportTwitter(int mode) {
		EasyTracker googleTracker = googleAnalyticsTracker(currentActivity());
		
		if (googleTracker != null) { // report twitter
			googleTracker.send(MapBuilder
				      .createEvent(event(mode), "SHARE", "TWITTER", null)
				      .build()
			);
		}
	}
}
