/*
 * Schedules local timed push notifications through a Handler bound to the looper of the thread
 * that first calls getInstance. scheduleTimer stores a timer on a worker thread, then posts
 * message 1, whose arg1 says whether the store succeeded; the handler turns a stored timer into a
 * delayed message 11 and records it in the static cacheList. When message 11 fires, the timer is
 * cancelled in memory and in storage, then broadcast to its package: a receive broadcast if that
 * app is in the foreground, otherwise a show-notification broadcast. restoreCachedTimers reads
 * stored timers on a worker and posts message 2, which reschedules future timers and cancels past
 * ones. cancelTimer and removeAllForApp drop pending 11 messages and cacheList entries, then
 * delete the stored rows on a worker.
 */
package com.cocos.push.service.cache2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.CommMethod;
import com.cocos.push.service.model.LocalTimer;

import java.util.ArrayList;
import java.util.Date;

/**
 * LocalTimerManager子系统，
 * 负责本地定时推送消息的触发
 */
public final class LocalTimerManager {
	
	/**
	 * Whatever context the first getInstance call passed; it is used for every broadcast and
	 * CacheManager call.
	 */
	private Context context;
	
	/**
	 * LocalTimerManager单例实例
	 */
	private static LocalTimerManager sInstance;
	
	/**
	 * 单例方法
	 */
	public static synchronized LocalTimerManager getInstance(Context context) {
		if (sInstance == null) {
			// Later calls return this same instance and ignore their context argument.
			sInstance = new LocalTimerManager(context);
			// cacheList is created only together with the first instance. It is static, so every
			// caller sees the same list.
			cacheList = new ArrayList<LocalTimer>();
		}
		
		return sInstance;
	}
	
	/**
	 * 缓存的LocalTimerList
	 */
	public volatile static ArrayList<LocalTimer> cacheList;

	/**
	 * handler
	 */
	private Handler handler = new Handler() {
		// Message 1 carries one newly stored timer. Message 11 is a timer whose delay has elapsed.
		// Message 2 carries the list read by restoreCachedTimers.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 is 1 only when scheduleTimer's store returned true. Otherwise the message
				// is ignored: nothing is scheduled or cached.
				if (msg.arg1 == 1) {
					// -- 生成或获取msg
					LocalTimer obj = (LocalTimer) msg.obj;
					// -- 获取时间差
					Date now = new Date();
					// Milliseconds until the timer is due. For example, a timer at 10:00:00 read
					// at 09:59:30 gives 30000.
					long diff = obj.getTime() - now.getTime();
					// Example: a timer five minutes in the past with isTimeoutAvailable true fires
					// 30000 ms from now. Without that flag it goes to the else branch and is
					// cancelled.
					if (obj.isTimeoutAvailable() && (diff <= 0)) { // -- 每天重复并且时间差不大于零则把diff设定30000
						diff = 30000;
					}
					if (diff > 0) { // -- 如果时间差大于0
						// -- 生成消息，并过diff MS后发送
						Message timer = handler.obtainMessage(11);
						timer.obj = obj;
						// Handler matches msg.obj by identity, so this drops an earlier pending
						// message for this same object and the timer cannot fire twice.
						// obtainMessage only builds the message; it is not queued until the next
						// line.
						handler.removeMessages(11, obj);
						handler.sendMessageDelayed(timer, diff);
						if (cacheList == null) {
							cacheList = new ArrayList<LocalTimer>();
						}
						// -- 把obj 加入cacheList
						cacheList.add(obj);
					} else { // -- diff <= 0
						// -- 取消生成的LocalTimer
						cancelTimer(obj);
					}
				}
				break;
			case 11: // 推送给到时间的timer
				// -- 获取msg
				LocalTimer timer = (LocalTimer) msg.obj;
				
				StringBuilder sb = 
					new StringBuilder("CCLocalTimerManager handleMessage() localTimer come. ");
				Logger.info(sb.toString());
				
				if (timer != null) {
					// -- log
					sb = new StringBuilder("CCLocalTimerManager handleMessage() localTimer come. ")
							.append(timer.getNotifyTitle())
							.append(", ")
							.append(timer.getGamePkg());
					Logger.debug(sb.toString());
					// -- 移除本地定时器
					cancelTimer(timer);
					if (TextUtils.isEmpty(timer.getGamePkg())) {  // 包名为空
						// -- log
						sb = 
							new StringBuilder("CCLocalTimerManager handleMessage() ")
									.append("WHAT_LOCAL_TIMER getGamePkg is null");
						Logger.info(sb.toString());
					} else {
						// The foreground check picks between a direct receive broadcast and a
						// notification request.
						if (CommMethod.isPackageInstalled(CCPushService.appContext, timer.getGamePkg())) {  // 是否本地安装包名
							if (CommMethod.isPackageForeground(
									CCPushService.appContext, timer.getGamePkg())) { // 是否为前台
								// -- 发送RECEIVE广播
								Intent intent = new Intent();
								intent.setAction("com.cocos.push.service.action.RECEIVE");
								intent.putExtra("send_flag", 2);
								intent.putExtra("error_code", 0);
								intent.putExtra("msg_id", 601);
								intent.putExtra("package_body", "");
								intent.putExtra("notify_custom_param", timer.getCustomParam());
								// setPackage limits the broadcast to the timer's own package.
								intent.setPackage(timer.getGamePkg());
								context.sendBroadcast(intent);
							} else {
								// -- 发送SHOW_NOTIFY广播
								String title = TextUtils.isEmpty(timer.getNotifyTitle()) ? 
										CommMethod.getAppLabel(CCPushService.appContext, timer.getGamePkg()) : timer.getNotifyTitle();
								Intent intent = new Intent();
								intent.setAction("com.cocos.push.service.action.notification.SHOW");
								intent.putExtra("is_local_timer", true);
								intent.putExtra("notify_title", title);
								intent.putExtra("notify_text", timer.getNotifyText());
								intent.putExtra("notify_custom_param", timer.getCustomParam());
								intent.putExtra("package", timer.getGamePkg());
								intent.putExtra("notify_on_click_open_url", "");
								intent.putExtra("notify_on_click_confirm", false);
								intent.putExtra("notify_alert_sound", true);
								intent.putExtra("notify_alert_vibrate", true);
								intent.putExtra("notify_alert_delete", true);
								intent.setPackage(timer.getGamePkg());
								context.sendBroadcast(intent);
							}
						} else {
							// This branch runs when the package is not installed; it only logs and
							// sends no broadcast.
							sb = new StringBuilder("CCLocalTimerManager handleMessage() ")
									.append("Target app is foreground. title=")
									.append(timer.getNotifyTitle());
							Logger.debug(sb.toString());
						}
					}
				}
				break;
			case 2:
				// msg.obj is the list from restoreCachedTimers and may be null or empty; both
				// cases skip the block.
				ArrayList<LocalTimer> list = (ArrayList<LocalTimer>) msg.obj;
				// -- 如果缓存的LocalTimer列表不空且长度大于0
				if (list != null && list.size() > 0) {
					// now is read once, so every timer in the list is measured against the same
					// instant.
					long now = new Date().getTime();
					// -- log
					sb = new StringBuilder("CCLocalTimerManager handleMessage() have cache localtimer. ")
							.append(list.size());
					Logger.debug(sb.toString());
					// -- 如果cacheList为null,新建cacheList
					if (cacheList == null) {
						cacheList = new ArrayList<LocalTimer>();
					}
					
					// -- 循环本地LocalTimer列表
					for (int i = 0; i < list.size(); i++) {
						// -- 获取可本地定时器
						LocalTimer obj = list.get(i);
						// -- 计算时间间隔
						long diff = obj.getTime() - now;
						if (obj.isTimeoutAvailable() && (diff <= 0)) { // -- 每天重复并且时间差不大于零则把diff设定30000
							diff = 30000;
						}
						if (diff > 0) { // -- 如果时间差大于0
							// -- 生成消息，并过diff MS后发送
							Message timerMsg = handler.obtainMessage(11);
							timerMsg.obj = obj;
							// Identity-based removal, the same as in message 1, prevents a double
							// schedule of this object.
							handler.removeMessages(11, obj);
							handler.sendMessageDelayed(timerMsg, diff);
							// -- 加入cacheList
							cacheList.add(obj);
							sb = new StringBuilder("CCLocalTimerManager handleMessage() ")
									.append("execute cache localtimer. ")
									.append(obj.getNotifyTitle());
							Logger.debug(sb.toString());
						} else { // -- 移除已经不需要的本地定时器
							// log
							sb = new StringBuilder("CCLocalTimerManager handleMessage() ")
									.append("del cache localtimer. ")
									.append(obj.getNotifyTitle());
							Logger.debug(sb.toString());
							// -- 移除本地定时器
							cancelTimer(obj);
						}
					}
					// Clears the list read from storage once every entry has been scheduled or
					// cancelled.
					list.clear();
				}
				break;
			}
		}
	};

	/**
	 * 私有构建方法
	 * @param context
	 */
	private LocalTimerManager(Context context) {
		this.context = context;
	}

	/**
	 * 保存一个LocalTimer到CC缓存，注册LocalTimer。
	 * @param obj LocalTimer
	 */
	public final void scheduleTimer(final LocalTimer obj) {
		// -- 运行在工作线程
		CommMethod.runOnWorker(new Runnable() {
			// The store happens off the handler thread; only its result is posted back.
			@Override
			public void run() {
				// -- 保存LocalTimer到cc_cache
				boolean insert = CacheManager.saveOneLocalTimer(context, obj);
				// -- 生成或获取msg
				Message msg = handler.obtainMessage(1);
				// The default of 0 makes the handler ignore the timer when the store fails.
				msg.arg1 = 0;
				msg.obj = obj;
				// -- 如果插入成功，发送msg
				if (insert) {
					msg.arg1 = 1;
				}
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 根据LocalTimer删除一项本地定时器
	 * @param obj
	 */
	public final void cancelTimer(final LocalTimer obj) {
		// -- 生成msg
		Message msg = handler.obtainMessage(11);
		msg.obj = obj;

		// -- 循环缓存的LocalTimer
		if (cacheList != null && cacheList.size() > 0) {
			// The match below needs equal time and a non-null, equal game package. Custom param,
			// title and text must each be equal or both null. A null obj matches only a null
			// cached entry.
			LocalTimer lasttime = null;
			// -- 循环cacheList，获取到需要移除的LocalTimer
			for (int i = 0; i < cacheList.size(); i++) {
				boolean isEqual = false;
				// -- 获取一项缓存LocalTimer
				lasttime = cacheList.get(i);
				// -- 是否满足特征
				if ((obj == null && lasttime == null)
						|| (obj != null
								&& lasttime != null
								&& obj.getTime() == lasttime.getTime()
								&& obj.getGamePkg() != null && obj.getGamePkg().equals(lasttime.getGamePkg())
								&& ((obj.getCustomParam() == null && lasttime.getCustomParam() == null) || (obj
										.getCustomParam() != null && obj.getCustomParam().equals(
										lasttime.getCustomParam())))
								&& ((obj.getNotifyTitle() == null && lasttime.getNotifyTitle() == null) || (obj.getNotifyTitle() != null && obj
										.getNotifyTitle().equals(lasttime.getNotifyTitle()))) && ((obj.getNotifyText() == null && lasttime
								.getNotifyText() == null) || (obj.getNotifyText() != null && obj.getNotifyText().equals(lasttime.getNotifyText()))))) {
					isEqual = true;
				}
				// -- 如果满足特征，移除LocalTimer
				if (isEqual) {
					// Removal uses the cached instance rather than obj, because pending messages
					// hold that instance and Handler compares by identity.
					handler.removeMessages(11, cacheList.get(i));
					cacheList.remove(i);
					// Only the first matching cached entry is removed.
					break;
				}
				lasttime = null;
			}
		}
		// -- 运行在工作线程
		CommMethod.runOnWorker(new Runnable() {
			// The stored copy is deleted whether or not a matching entry was found in memory.
			@Override
			public void run() {
				// 删除数据库中序列化的timer
				CacheManager.deleteOneLocalTimer(context, obj);
			}
		});
	}

	/**
	 * 根据包名移除多项LocalTimer
	 * @param pkg 游戏包名
	 */
	public final void removeAllForApp(final String pkg) {
		// -- 移除该包名的handler of WHAT_LOCAL_TIMER 及其cacheList项
		if (cacheList != null) {
			// Iterating from the end means remove(i) never shifts entries not yet visited.
			for (int i = cacheList.size() - 1; i >= 0; i--) {
				LocalTimer timer = cacheList.get(i);
				// A null pkg removes nothing from memory, but it is still passed to
				// deleteLocalTimersByPkg.
				if (timer != null && pkg != null && pkg.equals(timer.getGamePkg())) {
					handler.removeMessages(11, timer);
					cacheList.remove(i);
				}
			}
		}
		// -- 运行在工作线程
		CommMethod.runOnWorker(new Runnable() {
			@Override
			public void run() {
				// 删除数据库中序列化的timer
				CacheManager.deleteLocalTimersByPkg(context, pkg);
			}
		});
	}
	/**
	 * 从缓存中恢复本地定时器
	 */
	public final void restoreCachedTimers() {
		// -- 运行在工作线程
		CommMethod.runOnWorker(new Runnable() {
			@Override
			public void run() {
				// -- 读取本地定时器
				ArrayList<LocalTimer> array = CacheManager.readLocalTimers(context);
				// -- 生成msg
				Message msg = handler.obtainMessage(2);
				// A null array is passed through; handler case 2 treats it as nothing to restore.
				msg.obj = array;
				// -- 发送msg
				handler.sendMessage(msg);
			}
		});
	}

}
