// Stand-in for the Batch SDK ad moment (com.batch.android.AdMoment): the moments an ad can be asked for.
package com.batch.android;

public enum AdMoment {
	DEFAULT
}
