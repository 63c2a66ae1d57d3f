/*
 * Stand-in for the Flurry analytics agent: the registry's Flurry has no onStartSession(Context, String).
 * Nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
