/*
 * Keeps a quiet-time window per package and announces changes to it. scheduleNotify stores a
 * window and checkReceived deletes one, each on a worker thread. Each posts the storage result as
 * a Boolean to a handler created in the constructor. The handler sends a silent-time broadcast
 * addressed to this app's own package, with final argument 1 after a store and 2 after a delete.
 * isInQuietTime reads the window on the calling thread and checks whether the current minute of
 * the day falls strictly inside it.
 */
package com.cocos.push.service.cache2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cocos.push.service.CommMethod;
import com.cocos.push.service.model.QuietTime;

import java.util.Calendar;

/**
 * ReceiveManager子系统
 */
public final class ReceiveManager {
	
	/**
	 * ReceiveManager单例的实例
	 */
	private static ReceiveManager sInstance;
	
	/**
	 * ReceiveManager单例的实例
	 * @return ReceiveManager单例的实例
	 */
	public static synchronized ReceiveManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ReceiveManager(context);
		}
		return sInstance;
	}
	
	/**
	 * handler
	 */
	private Handler handler;
	
	/**
	 * context
	 */
	private Context context;
	
	/***
	 * 私有构造函数
	 */
	private ReceiveManager(Context context) {
		this.context = context;
		// Created in the constructor, so it binds to the looper of the thread that first calls
		// getInstance.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj must be a Boolean; both posting methods put an autoboxed boolean here.
				boolean updated = (Boolean) msg.obj;
				// The delay argument is 0 when storage reported an update and 20000 otherwise.
				int delay = 20000;
				if (updated) {
					delay = 0;
				}
				
				switch (msg.what) {
				case 1:  // -- notify
					CommMethod.sendSilentTimeBroadcast(
							context,
							"com.cocos.push.service.action.RECEIVE",
							1, 
							delay, 
							602, 
							"",  // -- body
							CommMethod.getPackageName(context), 
							1);
					break;
				case 2:  // -- cancel
					CommMethod.sendSilentTimeBroadcast(
							context,
							"com.cocos.push.service.action.RECEIVE",
							1, 
							delay, 
							602, 
							"",  // -- body
							CommMethod.getPackageName(context), 
							2);
					break;
				}
			}
		};
	}
	
	/**
	 * 写入静默时间
	 * @param startHour 开始小时
	 * @param startMinute 开始分钟数
	 * @param endHour 结束小时
	 * @param endMinute 结束分钟
	 */
	public final void scheduleNotify(final String pkg, final int startHour, final int startMinute, 
			final int endHour, final int endMinute) {
		CommMethod.runOnWorker(new Runnable() {
			@Override
			public void run() {
				boolean isUpdated = CacheManager.saveOneSilentTime(context, pkg, startHour, startMinute, endHour, endMinute);
				// 发送消息
				Message msg = handler.obtainMessage(1);
				// Autoboxed to Boolean for the cast in handleMessage.
				msg.obj = isUpdated;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 取消静默时间
	 */
	public final void checkReceived(final String pkg) {
		CommMethod.runOnWorker(new Runnable() {
			@Override
			public void run() {
				// Same flow as scheduleNotify, but posts message 2 so the broadcast carries 2
				// instead of 1.
				boolean isUpdated = CacheManager.deleteOneSilentTime(context, pkg);
				// 发送消息
				Message msg = handler.obtainMessage(2);
				msg.obj = isUpdated;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 是否处于静默时间
	 * @return 是否处于静默时间
	 */
	public final boolean isInQuietTime(String pkg) {
		// -- 查看静默时间
		QuietTime obj = CacheManager.readOneSilentTime(context, pkg);
		// -- 如果静默时间不为空
		if (obj != null) {
			// -- 解析开始结束时间
			int startHour = obj.getStartHour();
			int startMinute = obj.getStartMinute();
			int endHour = obj.getEndHour();
			int endMinute = obj.getEndMinute();
			// -- 获取当前时间
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			
			// Times are compared as minutes since midnight. For a window from 22:00 to 23:30 the
			// bounds are 1320 and 1410, and 22:15 gives 1335, which is inside.
			int now = hour * 60 + minute;
			// Both bounds are exclusive: at exactly 22:00 or 23:30 this returns false.
			if (now > startHour * 60 + startMinute && now < endHour * 60 + endMinute) {
				return true;
			} else {
				return false;
			}
		}
		// -- 其他情况返回false
		return false;
	}

}
