// Stand-in for the Batch SDK config (com.batch.android.Config): holds the API key.
package com.batch.android;

public class Config {
	final String apiKey;

	public Config(String apiKey) {
		this.apiKey = apiKey;
	}
}
