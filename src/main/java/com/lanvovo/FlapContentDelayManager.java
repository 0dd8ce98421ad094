package com.lanvovo;

import com.elrador.NTUtils.ContentDelayManager;

/**
 * Paces the interstitials shown after games: the first on the third game, then at most one every
 * two minutes. Once an hour the pacing starts over.
 */
public class FlapContentDelayManager extends ContentDelayManager {
	private static FlapContentDelayManager instance = null;

	public static FlapContentDelayManager sharedInstance() {
		if (instance == null) {
			instance = new FlapContentDelayManager();
		}
		return instance;
	}
	
	private FlapContentDelayManager() {
		addCounterCondition(3);
		addDateCondition(120);
		setExpirationDelay(60 * 60);
		reset();
	}
}
