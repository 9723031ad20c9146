// Stand-in for the analytics service's field names: only the member the app calls.
package com.google.analytics.tracking.android;

public class Fields {
	public static final String SCREEN_NAME = "&cd";
}
