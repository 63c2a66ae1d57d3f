package com.tellerio.push.analytics;

import android.util.Log;

/**
 * 推送回执的告警日志
 */
public final class TellerioLogger {

	private static final String TAG = "TellerioPush";

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}
}
