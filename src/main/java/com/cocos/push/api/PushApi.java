/*
 * Declares the client push operations: setup, starting and stopping push, tags, account, local
 * timers, silent hours and IM messages. Every call takes a Context, and the timer, silent-time and
 * message calls also return an int status.
 */
package com.cocos.push.api;

import android.content.Context;

import java.util.List;

public interface PushApi {

	void init(Context context, String appId, String channelId, boolean isCCS);

	void init(Context context, boolean isCCS);

	void startPush(Context context);

	void stopPush(Context context);

	void setTags(Context context, List<String> tags);

	void delTags(Context context, List<String> tags);

	void setAccount(Context context, String account);

	void delAccount(Context context);

	/**
	 * PushClientImpl returns 0 once a request is handed on, 20000 for a null context and 20001 for
	 * rejected input.
	 */
	int setLocalTimer(Context context, boolean timeoutAvailable, long time,
			String customParam, String notifyTitle, String notifyText);

	int cancelLocalTimer(Context context, long time, String customParam,
			String notifyTitle, String notifyText);

	int cancelAllLocalTimer(Context context);

	int setSilentTime(Context context, int startHour, int startMinute,
			int endHour, int endMinute);

	int delSilentTime(Context context);

	int sendImMessage(Context context, String sender, String receiver,
			String content, String customParams);
}
