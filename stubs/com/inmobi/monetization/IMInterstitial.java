// Stand-in for the InMobi SDK interstitial (com.inmobi.monetization.IMInterstitial): never gets an
// ad; a load goes LOADING, then back to INIT and reports NO_FILL on the main looper.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {
	public enum State {
		INIT,
		LOADING,
		READY,
		ACTIVE,
		UNKNOWN
	}

	final String appId;
	IMInterstitialListener listener;
	State state = State.INIT;

	public IMInterstitial(Activity activity, String appId) {
		this.appId = appId;
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadInterstitial() {
		if (state == State.UNKNOWN) return; // destroyed
		state = State.LOADING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (state != State.LOADING) return;
				state = State.INIT;
				if (listener != null) listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.NO_FILL);
			}
		});
	}

	public State getState() {
		return state;
	}

	public void show() {
	}

	public void destroy() {
		state = State.UNKNOWN;
		listener = null;
	}
}
