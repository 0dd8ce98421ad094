package com.lanvovo;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of every test: Robolectric's MediaPlayer plays what it is told exists, and each
 * test starts with fresh shared managers, as a new process would.
 */
public class TestLanvoVoApplication extends LanvoVoApplication {
	@Override
	public void onCreate() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3200, 0));
		for (Class<?> manager : new Class<?>[] { SoundManager.class, StatManager.class, AnalyticsManager.class, TwitterManager.class, GameCenterManager.class, FlapContentDelayManager.class, BatchManager.class }) {
			try {
				Field instance = manager.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		super.onCreate();
	}
}
