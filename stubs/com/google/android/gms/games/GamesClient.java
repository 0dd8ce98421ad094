/*
 * Stand-in for the Google Play games client, which these machines can't reach. A sign-in that the
 * player asks for succeeds and is remembered, so later starts connect silently; scores are kept per
 * leaderboard; a leaderboard is shown through an Intent that the caller starts. Results come back
 * on the main looper, as the real client's do.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class GamesClient {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final String EXTRA_SCORE = "com.google.android.gms.games.SCORE";

    private static final String SIGNED_IN_KEY = "signed_in";

    public interface ConnectionCallbacks {
        void onConnected();
        void onConnectionFailed();
    }

    private SharedPreferences preferences;
    private ConnectionCallbacks callbacks;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected = false;

    public GamesClient(Context context, ConnectionCallbacks callbacks) {
        this.preferences = context.getSharedPreferences("games_client", Context.MODE_PRIVATE);
        this.callbacks = callbacks;
    }

    /**
     * Connects without asking the player: only works when the player signed in before.
     */
    public void connect() {
        finishConnection(preferences.getBoolean(SIGNED_IN_KEY, false));
    }

    /**
     * The sign-in that the player asks for.
     */
    public void signIn() {
        preferences.edit().putBoolean(SIGNED_IN_KEY, true).commit();
        finishConnection(true);
    }

    private void finishConnection(final boolean success) {
        handler.post(new Runnable() {
            public void run() {
                connected = success;
                if (success) callbacks.onConnected();
                else callbacks.onConnectionFailed();
            }
        });
    }

    public void signOut() {
        preferences.edit().putBoolean(SIGNED_IN_KEY, false).commit();
        connected = false;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * A leaderboard keeps the player's best score.
     */
    public void submitScore(String leaderboardId, long score) {
        if (score > preferences.getLong(leaderboardId, Long.MIN_VALUE)) {
            preferences.edit().putLong(leaderboardId, score).commit();
        }
    }

    public Intent getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_VIEW_LEADERBOARD);
        intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        if (preferences.contains(leaderboardId)) intent.putExtra(EXTRA_SCORE, preferences.getLong(leaderboardId, 0));
        return intent;
    }
}
