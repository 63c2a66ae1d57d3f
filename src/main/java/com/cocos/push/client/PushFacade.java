/*
 * Static entry point that forwards every call to one lazily created PushClientImpl through the
 * PushApi interface. getSdkVersion alone answers without that instance and returns a fixed string.
 */
package com.cocos.push.client;

import android.content.Context;

import com.cocos.push.api.PushApi;

import java.util.List;

public final class PushFacade {

	private static PushApi instance = null;
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances. The instance is
	 * never reset, and each later call still takes the class lock briefly.
	 */
	private static synchronized PushApi getInstance()
	{
		if (instance == null)
		{
			instance = new PushClientImpl();
		}
		return instance;
	}
	
	
	/**
	 * This overload passes no ids; PushClientImpl reads them through CommMethod before running the
	 * full init checks.
	 */
	public static void init(Context context, boolean isCCS)
	{
		getInstance().init(context, isCCS);
	}
	
	public static void init(Context context, String appId, String channelId,
			boolean isCCS)
	{
		getInstance().init(context, appId, channelId, isCCS);
	}
	
	public static void startPush(Context context)
	{
		getInstance().startPush(context);
	}
	
	public static void stopPush(Context context)
	{
		getInstance().stopPush(context);
	}
	
	public static void setTags(Context context, List<String> tags)
	{
		getInstance().setTags(context, tags);
	}
	
	public static void delTags(Context context, List<String> tags)
	{
		getInstance().delTags(context, tags);
	}
	
	public static void setAccount(Context context, String account)
	{
		getInstance().setAccount(context, account);
	}
	
	public static void delAccount(Context context)
	{
		getInstance().delAccount(context);
	}
	
	/**
	 * The int-returning calls pass back the implementation's status code unchanged, for example
	 * 20000 for a null context.
	 */
	public static int setLocalTimer(Context context, boolean timeoutAvailable,
			long time, String customParam, String notifyTitle, String notifyText)
	{
		return getInstance().setLocalTimer(context, timeoutAvailable, time, customParam, notifyTitle, notifyText);
	}
	
	public static int cancelLocalTimer(Context context, long time, String customParam,
			String notifyTitle, String notifyText)
	{
		return getInstance().cancelLocalTimer(context, time, customParam, notifyTitle, notifyText);
	}
	
	public static int cancelAllLocalTimer(Context context)
	{
		return getInstance().cancelAllLocalTimer(context);
	}
	
	public static int setSilentTime(Context context, int startHour,
			int startMinute, int endHour, int endMinute)
	{
		return getInstance().setSilentTime(context, startHour, startMinute, endHour, endMinute);
	}
	
	public static int delSilentTime(Context context)
	{
		return getInstance().delSilentTime(context);
	}
	
	/**
	 * Returns the same version string that PushClientImpl.init writes to its log.
	 */
	public static String getSdkVersion()
	{
		return "1.2.0";
	}
	
	public static int sendImMessage(Context context, String sender,
			String receiver, String content, String customParams)
	{
		return getInstance().sendImMessage(context, sender, receiver, content, customParams);
	}
}
