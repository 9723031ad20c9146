// Stand-in for the analytics service's hit builder: only the members the app calls.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Static factories fill a field map for one event or appview hit, and build returns a new map
 * holding those fields.
 */
public class MapBuilder {
	private final Map<String, String> hit = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.hit.put("&t", "event");
		builder.hit.put("&ec", category);
		builder.hit.put("&ea", action);
		builder.hit.put("&el", label);
		builder.hit.put("&ev", value == null ? null : value.toString());
		return builder;
	}

	public static MapBuilder createAppView() {
		MapBuilder builder = new MapBuilder();
		builder.hit.put("&t", "appview");
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(hit);
	}
}
