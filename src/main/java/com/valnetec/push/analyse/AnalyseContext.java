package com.valnetec.push.analyse;

import android.content.Context;

/**
 * 统计模块的上下文：应用 Context、appId 与渠道
 */
public final class AnalyseContext {

	private static Context context = null;
	private static String appId = "";
	private static String channelId = "";

	public static void init(Context ctx, String id, String channel) {
		context = ctx.getApplicationContext();
		appId = id;
		channelId = channel;
	}

	public static Context getContext() {
		return context;
	}

	static String getAppId() {
		return appId;
	}

	static String getChannelId() {
		return channelId;
	}
}
