package com.lanvovo;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of every test: Robolectric's MediaPlayer plays what it is told exists.
 */
public class TestLanvoVoApplication extends LanvoVoApplication {
	@Override
	public void onCreate() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3200, 0));
		super.onCreate();
	}
}
