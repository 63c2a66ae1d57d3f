/*
 * Static entry point for the analytics layer: init passes the app context, app id and channel id
 * to AnalyseContext on the first call, and later calls only log an error. The getters each create
 * one shared reporter or remote event sink on first use and return that same instance afterwards.
 */
package com.valnetec.push.analyse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valnetec.push.analyse.api.EventSink;

public final class CocoAnalyse {
	private static EventSink remoteEventSink = null;
	private static EventSink reporter = null;
	private static String sdkVersion = "";
	private static boolean initialized = false;

	public static String getSdkVersion() {
		return sdkVersion;
	}

	public static void init(Context appContext, String appId, String channelId) {
		if (initialized) {
			CCLog.e("Coco Analyse alread init");
		} else {
			AnalyseContext.init(appContext, appId, channelId);
			initialized = true;
		}
	}

	public static EventSink getReporter() {
		if (reporter == null) {
			reporter = new EventReporter();
		}
		return reporter;
	}

	public static EventSink getEventSink() {
		if (remoteEventSink == null) {
			remoteEventSink = new RemoteEventSink();
		}
		return remoteEventSink;
	}

	/**
	 * Reads a value from the app's manifest meta-data through the package manager and converts it
	 * to a string; a missing package, absent meta-data or absent key each give an empty string.
	 */
	public static String getMetaData(Context context, String key) {
		String str = "";
		Object value = null;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			if ((appInfo != null) && (appInfo.metaData != null))
				value = appInfo.metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			return str;
		}
		str = value == null ? "" : value.toString();
		return str;
	}
}
