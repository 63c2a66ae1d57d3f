/*
 * Rebroadcasts stored push messages for one package. loadAndBroadcast reads the stored messages on
 * a worker thread and passes the same list to saveNotifyTasks. It then posts the list as message 1
 * to a Handler bound to the looper of the thread that first called getInstance. For each message,
 * the handler builds a response body from its app id, package, message id and app message. It
 * broadcasts that body to the message's package and reports a broadcast event keyed by app id and
 * message id.
 */
package com.cocos.push.service.cache2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.CommMethod;
import com.cocos.push.service.model.PushMessage;
import com.cocos.push.service.model.PushNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * MessageBroadcaster子系统
 */
public final class MessageBroadcaster {

	/**
	 * MessageBroadcaster单例实例引用
	 */
	private static MessageBroadcaster sInstance;
	
	/**
	 * MessageBroadcaster单例获取
	 * @param context 上下文
	 */
	public static synchronized MessageBroadcaster
		getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MessageBroadcaster(context);
		}
		
		return sInstance;
	}
	
	/**
	 * 广播handler
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// A null list is skipped; an empty list broadcasts and reports nothing.
				ArrayList<PushMessage> notifys = (ArrayList<PushMessage>) msg.obj;
				if (notifys != null) {
					for (PushMessage obj : notifys) {
						PushNotification bo = new PushNotification();
						bo.setAppId(obj.getAppId());
						bo.setPkg(obj.getPkg());
						bo.setMsgId(obj.getMsgId());
						bo.setAppMsg(obj.getAppMsg());
						// The body is built from four fields copied out of the stored message.
						String body = CommMethod.generateResponse(1006, bo);
						// 发送PUSH消息的广播
						CommMethod.sendPushBroadcast(CCPushService.appContext, 
								"com.cocos.push.service.action.MESSAGE",
								2, 0, 
								1006, body,
								obj.getPkg());
						// A fresh map per message, so each reported event carries only that
						// message's ids.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("appId", obj.getAppId());
						map.put("msgId", obj.getMsgId());
						// -- 上报cc_push_message_broadcast事件
						CommMethod.reportEvent("cc_push_message_broadcast", map, true);
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 构造方法
	 * @param context 上下文
	 */
	private MessageBroadcaster(Context context) {
		this.context = context;
	}
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 广播推送消息，并且更新
	 * @param assignPkg 广播目标包名
	 */
	public final void loadAndBroadcast(final String assignPkg) {
		CommMethod.runOnWorker(new Runnable() {
			@Override
			public void run() {
				// Reading and saving both run on the worker thread, so the handler only broadcasts
				// and reports.
				ArrayList<PushMessage> notifys = CacheManager.readNotifyTasks(context, assignPkg);
				CacheManager.saveNotifyTasks(context, notifys);
				Message msg = handler.obtainMessage(1);
				msg.obj = notifys;
				handler.sendMessage(msg);
			}
		});
	}

}
