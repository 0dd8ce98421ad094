/*
 * Initializes the shared batch manager once per process, before any activity is created.
 */
package com.lanvovo;

import android.app.Application;

public class LanvoVoApplication extends Application {
        @Override
        public void onCreate() {
                super.onCreate();
                BatchManager.sharedInstance().initialize(this);
        }
}
