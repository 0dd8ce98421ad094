// Stand-in for the InMobi SDK entry point (com.inmobi.commons.InMobi): keeps the app id.
package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

public class InMobi {
	static String appId;

	public static void initialize(Context context, String id) {
		appId = id;
		Log.d("InMobi", "initialize " + id);
	}
}
