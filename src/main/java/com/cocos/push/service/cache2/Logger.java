package com.cocos.push.service.cache2;

import android.util.Log;

/**
 * 推送日志：debug 与 log 只在调试模式下输出，info 与 error 总是输出
 */
public final class Logger {

	private static final String TAG = "CocosPush";

	private static volatile boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static boolean isDebug() {
		return debugMode;
	}

	public static void debug(String msg) {
		if (debugMode)
			Log.d(TAG, msg);
	}

	public static void log(String msg) {
		if (debugMode)
			Log.v(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
