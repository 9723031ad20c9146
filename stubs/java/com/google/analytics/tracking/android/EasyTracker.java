// Stand-in for the analytics service (not served by any registry): it sends nothing anywhere and
// logs each hit it is given, with the fields set on the tracker, under the tag "EasyTracker".
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker implements Tracker {
	private static EasyTracker instance;
	private final Map<String, String> fields = new HashMap<String, String>();

	public static EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i("EasyTracker", "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i("EasyTracker", "stop " + activity.getClass().getSimpleName());
	}

	@Override
	public void set(String key, String value) {
		fields.put(key, value);
	}

	@Override
	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		Log.i("EasyTracker", "hit " + sent);
	}
}
