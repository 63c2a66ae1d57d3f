package com.valnetec.push.analyse;

import android.util.Log;

/**
 * 统计模块日志，开关与推送日志分开
 */
public final class CCLog {

	private static final String TAG = "CocoAnalyse";

	private static volatile boolean enable = false;

	public static void setEnable(boolean on) {
		enable = on;
	}

	public static void d(String msg) {
		if (enable)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (enable)
			Log.e(TAG, msg);
	}
}
