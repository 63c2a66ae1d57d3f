package com.cocos;

import android.content.Context;
import android.content.Intent;

import com.cocos.push.client.PushFacade;
import com.cocos.push.service.cache2.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point; every call forwards to PushFacade or Logger and keeps no state of its own.
 */
public class CCPush {
	/**
	 * 推送服务初始化
	 * @param ctx
	 */
	public static void init(Context ctx) {
		// Same as init(ctx, true), so push starts automatically after init.
		init(ctx, true);
	}
	
	/**
	 * 推送服务初始化
	 * @param ctx
	 * @param autoStartPush
	 */
	public static void init(Context ctx, boolean autoStartPush) {
		PushFacade.init(ctx, autoStartPush);
	}
	
	/**
	 * 推送服务初始化（使用外部channel）
	 * @param ctx
	 * @param channel
	 */
	public static void init(Context ctx, String appId, String channel) {
		// Defaults autoStartPush to true, as the single-context init does.
		init(ctx, appId, channel, true);
	}
	
	/**
	 * 推送服务初始化（使用外部channel）
	 * @param ctx
	 * @param channel
	 */
	public static void init(Context ctx, String appId, String channel, boolean autoStartPush) {
		PushFacade.init(ctx, appId, channel, autoStartPush);
	}
	
	/**
	 * 推送服务启动
	 * @param ctx
	 */
	public static void startPush(Context ctx) {
		PushFacade.startPush(ctx);
	}
	
	/**
	 * 推送服务停止
	 * @param ctx
	 */
	public static void stopPush(Context ctx) {
		PushFacade.stopPush(ctx);
	}
	
	/**
	 * 设置标签
	 * @param ctx
	 * @param tags
	 */
	public static void setTags(Context ctx, List<String> tags) {
		PushFacade.setTags(ctx, tags);
	}
	
	/**
	 * 删除标签
	 * @param ctx
	 * @param tags
	 */
	public static void delTags(Context ctx, List<String> tags) {
		PushFacade.delTags(ctx, tags);
	}
	
	/**
	 * 绑定账号
	 * @param ctx
	 * @param account
	 */
	public static void setAccount(Context ctx, String account) {
		PushFacade.setAccount(ctx, account);
	}
	
	/**
	 * 解除账号绑定
	 * @param ctx
	 */
	public static void delAccount(Context ctx) {
		PushFacade.delAccount(ctx);
	}
	
	/**
	 * 设置本地通知定时器
	 * @param time
	 * @param customParam
	 * @param notifyTitle
	 * @param notifyText
	 */
	public static int setLocalTimer(Context ctx, boolean timeoutAvailable, long time, String customParam, String notifyTitle, String notifyText) {
		// Return codes come straight from PushFacade, unchanged.
		return PushFacade.setLocalTimer(ctx, timeoutAvailable, time, customParam, notifyTitle, notifyText);
	}
	
	/**
	 * 取消本地通知定时器
	 * @param ctx
	 */
	public static int cancelLocalTimer(Context ctx, long time, String customParam, String notifyTitle, String notifyText) {
		return PushFacade.cancelLocalTimer(ctx, time, customParam, notifyTitle, notifyText);
	}
	
	/**
	 * 取消所有的本地通知定时器
	 * @param ctx
	 */
	public static int cancelAllLocalTimer(Context ctx) {
		return PushFacade.cancelAllLocalTimer(ctx);
	}
	
	/**
	 * 设置勿扰时间
	 * @param ctx
	 * @param startHour
	 * @param startMinute
	 * @param endHour
	 * @param endMinute
	 */
	public static int setSilentTime(Context ctx, int startHour, int startMinute, int endHour, int endMinute) {
		return PushFacade.setSilentTime(ctx, startHour, startMinute, endHour, endMinute);
	}
	
	/**
	 * 删除设置好的勿扰时间
	 * @param ctx
	 */
	public static int delSilentTime(Context ctx) {
		return PushFacade.delSilentTime(ctx);
	}
	
	/**
	 * 设置调试
	 * @param flag
	 */
	public static void setDebugMode(boolean flag) {
		// The debug flag goes to Logger directly, not through PushFacade.
		Logger.setDebugMode(flag);
	}
	
	/**
	 * 获取SDK版本
	 */
	public static String getSDKVersion() {
		return PushFacade.getSdkVersion();
	}
	
	/**
	 * 获取通知的参数
	 * @param intent
	 */
	public static JSONObject getParams(Intent intent) {
		// Always returns an object, empty when there is no "params" extra.
		JSONObject result = new JSONObject(); 
		if(intent.hasExtra("params")) {
			String params = intent.getExtras().getString("params");
			
			try {
				result = new JSONObject(params);
			} catch (JSONException e) {
				// Malformed JSON gives an empty object, so callers cannot tell it apart from a
				// missing extra.
				result = new JSONObject();
			}
		}
		return result;
	}
	
	public static int sendImMessage(Context context, String sender, String receiver, String content, String customParams){
		// Return code is PushFacade's, passed through.
		return PushFacade.sendImMessage(context, sender, receiver, content, customParams);
	}
}
