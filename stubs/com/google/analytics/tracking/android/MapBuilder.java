// Stand-in for the Google Analytics v3 hit builder (com.google.analytics.tracking.android.MapBuilder):
// collects an event's fields into a map; null fields are left out.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new LinkedHashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder b = new MapBuilder();
		b.put("type", "event");
		b.put("category", category);
		b.put("action", action);
		b.put("label", label);
		b.put("value", value == null ? null : value.toString());
		return b;
	}

	private void put(String key, String value) {
		if (value != null) map.put(key, value);
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(map);
	}
}
