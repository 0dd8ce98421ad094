/*
 * Keeps one GamesClient for the app, created by initialize, which must run before onStart,
 * sign-in, sign-out or showLeaderboard, since they call the client directly. Activities are pushed
 * onto a stack, and the leaderboard screen is started from the top one with a request code that
 * onActivityResult recognises. Connection callbacks are passed on to each registered listener.
 */
package com.lanvovo;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Single shared sign-in and leaderboard manager. Intents are started from the activity on top of
 * the stack; listeners hear every sign-in result.
 */
public class GameCenterManager implements GamesClient.ConnectionCallbacks {
	private static GameCenterManager instance = new GameCenterManager();

	public static GameCenterManager sharedInstance() {
		if (instance == null) {
			instance = new GameCenterManager();
		}
		return instance;
	}
	
	public interface Listener {
		public void onSignInSucceeded();
		public void onSignInFailed();
	}
	
	private static final int REQUEST_LEADERBOARD = 9002;
	
	Stack<Activity> stack = new Stack<Activity>();
	ArrayList<Listener> listeners = new ArrayList<Listener>();
	GamesClient client = null;
	
	public void pushActivity(Activity activity) {
		stack.push(activity);
	}
	
	public void initialize(Activity activity) {
		// Uses the application context, and later calls keep the first client.
		if (client == null) client = new GamesClient(activity.getApplicationContext(), this);
	}
	
	/**
	 * Connects silently; only a player who signed in before gets connected.
	 */
	public void onStart(Activity activity) {
		if (!client.isConnected()) client.connect();
	}
	
	public void onStop(Activity activity) {
		// A stop that is not a finish, such as going to the background, keeps the connection.
		if (activity.isFinishing()) client.disconnect();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The player signed out from the leaderboard screen.
		if (requestCode == REQUEST_LEADERBOARD && resultCode == GamesClient.RESULT_RECONNECT_REQUIRED) {
			signOut();
		}
	}
	
	public boolean isSignedIn() {
		return client != null && client.isConnected();
	}
	
	public void beginUserInitiatedSignIn() {
		client.signIn();
	}
	
	public void signOut() {
		client.signOut();
	}
	
	public void showLeaderboard(String leaderboardId) {
		// Needs a pushed activity: lastElement throws NoSuchElementException on an empty stack.
		// That activity must forward its results to onActivityResult.
		stack.lastElement().startActivityForResult(client.getLeaderboardIntent(leaderboardId), REQUEST_LEADERBOARD);
	}
	
	public void submitScore(String leaderboardId, int score) {
		if (isSignedIn()) client.submitScore(leaderboardId, score);
	}
	
	public void addListener(Listener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	public void onConnected() {
		// Iterates over a copy, so a listener can remove itself during the callback without a
		// ConcurrentModificationException.
		for (Listener listener : new ArrayList<Listener>(listeners)) listener.onSignInSucceeded();
	}
	
	public void onConnectionFailed() {
		for (Listener listener : new ArrayList<Listener>(listeners)) listener.onSignInFailed();
	}
}
