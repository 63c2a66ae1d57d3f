/*
 * Runs as a foreground Android service for the push client. onCreate watches connectivity, reloads
 * cached outgoing packets, requests a connection, restores local timers, goes foreground and arms
 * a repeating alarm. onStartCommand then acts on a "command" extra sent by apps. Outgoing client
 * packets get a number from nextSeq and, apart from id 1007, stay in the static cachePackages
 * list, saved through CacheManager after each change, until removeCachePackage drops them by that
 * number. Connection work goes to PushDispatcher as PushRequest codes, and onSocketDisconnect
 * clears queued handler work and the CCExecute flags when the socket goes down.
 */
package com.cocos.push.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;

import com.valnetec.push.analyse.CCLog;
import com.valnetec.push.analyse.CocoAnalyse;
import com.cocos.CCPush;
import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.cache2.LocalTimerManager;
import com.cocos.push.service.cache2.Logger;
import com.cocos.push.service.cache2.MessageBroadcaster;
import com.cocos.push.service.cache2.NetworkMonitor;
import com.cocos.push.service.cache2.ReceiveManager;
import com.cocos.push.service.model.LocalTimer;
import com.cocos.push.service.net.AppGatherer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推送服务 core service
 */
public class CCPushService extends Service {

	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
				// 仅在网络状态变化时处理
				if (NetworkMonitor.getInstance().updateNetworkInfo(networkInfo)) {
					// An available active network restarts the push connection; a missing or
					// unavailable one resets SDK state through initSdk.
					if (networkInfo != null && networkInfo.isAvailable()) {
						CommMethod.startPush();
					} else {
						CommMethod.initSdk();
					}
				}
			}
		}
	};

	/**
	 * 下一个分包的序列号
	 */
	private static volatile int packageSeq = 0;

	/** 缓存未发送的package，发送到后删除 */
	private static volatile ArrayList<PushMessage> cachePackages = null;

	public CCPushService() {
	}

	/**
	 * The class lock makes concurrent callers of nextSeq get distinct numbers.
	 */
	public static synchronized int nextSeq() {
		packageSeq = ++packageSeq;
		return packageSeq;
	}

	/**
	 * Resends only the last entry, which is the most recently added or re-added packet, and only
	 * once CCExecute.initialized is set. The entry is not removed here; request code 7 only makes
	 * CCExecute.handle pass it to CCConnection.sendMessage.
	 */
	public static synchronized void sendNextCachePackage() {
		if (cachePackages != null && cachePackages.size() > 0 && CCExecute.initialized) {
			Logger.debug("PushService.sendNextCachePackage cache size=" + cachePackages.size());
			PushMessage pack = (PushMessage) cachePackages.get(cachePackages.size() - 1);
			PushDispatcher.dispatch(new PushRequest(7, 0, 0, pack));
		}
	}

	/**
	 * Removes only the first entry with a matching seq and then saves the shortened list; when no
	 * entry matches, nothing is saved.
	 */
	public static synchronized void removeCachePackage(int seq) {
		Logger.debug("PushService.removeCachePackage() seq=" + seq);
		if (cachePackages != null && cachePackages.size() > 0) {
			for (int i = 0; i < cachePackages.size(); ++i) {
				PushMessage pack = (PushMessage) cachePackages.get(i);
				Logger.debug("PushService.removeCachePackage() pack.getSeq()=" + pack.getSeq());
				if (pack.getSeq() == seq) {
					cachePackages.remove(i);
					CacheManager.saveCachePackages(appContext, cachePackages);
					break;
				}
			}
		}
	}

	@Override
	public void onCreate() {		
		Logger.debug("201409011329_9067");
		Logger.info("cocos push service onCreate!");
		CCPush.setDebugMode(false);
		// Set before the connect request below, because CCExecute reads this static context while
		// handling it.
		appContext = getApplicationContext();
		CCLog.setEnable(false);
		CocoAnalyse.init(getApplicationContext(), "100000001", "");
		CocoAnalyse.getEventSink().trackEvent("cc_push_service_oncreate", true);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();
		NetworkMonitor.getInstance().updateNetworkInfo(networkInfo);// 更新网络状态
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 注册广播时间
		registerReceiver(networkReceiver, intentFilter);// 注册广播

		// 初始化 packageSeq for cache
		Logger.debug("load cache package");
		// Raises packageSeq to the largest cached seq so that nextSeq never repeats a cached
		// number; for example, cached seqs 3 and 7 make the next call return 8.
		cachePackages = CacheManager.loadCachePackages(this);
		if (cachePackages != null && cachePackages.size() > 0) {
			for (int i = 0; i < cachePackages.size(); ++i) {
				PushMessage pack = (PushMessage) cachePackages.get(i);
				if (packageSeq < pack.getSeq()) {
					packageSeq = pack.getSeq();
				}
			}
		}
		if (NetworkMonitor.getInstance().getNetworkType() != "none") {
			Logger.debug("start connect");
			// Request code 0 runs the server selection and connect step in CCExecute.handle.
			PushDispatcher.dispatch(new PushRequest(0));
		}

		LocalTimerManager.getInstance(getApplicationContext())
				.restoreCachedTimers();

		// set for ground
		PackageManager pkgManager = getPackageManager();
		// If the package info cannot be read, appIcon stays 0 and the notification is still built.
		int appIcon = 0;
		try {
			ApplicationInfo appInfo = pkgManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			appIcon = appInfo.icon;
		} catch (Exception e) {
			Logger.error("set for ground failed");
		}

		Notification note = new Notification(appIcon, "wf update service is running", System.currentTimeMillis());
		note.setLatestEventInfo(this, "WF Update Service", "wf update service is running！", PendingIntent.getService(this, 0, CommMethod.getServiceIntent(getApplicationContext()), 0));
		startForeground(Integer.MAX_VALUE, note); // id 0 不会进入前台; 此 id 不与推送通知(随机 id)、本地推送(从 1 计数)相撞
		Logger.debug("set forground");

		// set alarm clock
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent am_op = PendingIntent.getBroadcast(this, 0, new Intent(AUTOCHECK_ALARM_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancelling the matching PendingIntent first clears any alarm left from an earlier run
		// before it is armed again.
		am.cancel(am_op);
		// 每 10 秒触发一次
		am.setRepeating(AlarmManager.RTC_WAKEUP, 0, 10 * 1000, am_op);

		super.onCreate();
	}

	/**
	 * Every path returns START_STICKY, so the system may restart the service with a null intent,
	 * which is only logged. A missing "command" extra reads as -1 and matches no case.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int command = 1;

		if (intent == null) {
			Logger.debug("push service onStartCommand. intent==null, FilesDir=" + appContext.getFilesDir());
		} else {
			Logger.setDebugMode(intent.getBooleanExtra( "debug" , false ));
			command = intent.getIntExtra("command", -1);
			Logger.debug("command==" + command);
			switch (command) {
			// 发送注册信息及相关初始化信息
			case 0:
				String appPackage = intent.getStringExtra("apppackage");
				int sdkVer = intent.getIntExtra("pushversion", 0);
				// The version check applies only when the app names its package. If the app's SDK
				// number is newer than the service's, the app gets an update broadcast, and the
				// break skips app reporting, registration and message delivery.
				if (appPackage != null && appPackage.length() != 0) {
					Logger.debug("CCPushService.onStartCommand "
									+ "sdkVer in app=" + sdkVer
									+ ", sdkVer in service=17120");
					// app 的 SDK 版本比服务新，通知 app 更新
					if (sdkVer >= 0 && sdkVer > 17120) {
						Intent newIntent = new Intent();
						newIntent.setAction("com.cocos.push.service.action.UPDATE");
						newIntent.setPackage(appPackage);
						newIntent.putExtra("is_push_version_new", true);
						sendBroadcast(newIntent);
						break;
					}
				}

				// 上报 app'p info
				AppGatherer.getInstance(appContext).reportApps();

				// Registration needs a live, initialized connection; when either flag is false,
				// this step is skipped.
				if( CCExecute.connected && CCExecute.initialized ){
					// 注册本app
					CommMethod.doAppRegister(appContext);
				}

				// 从本地获取未广播的消息
				MessageBroadcaster.getInstance(getApplicationContext()).loadAndBroadcast(appPackage);

				break;

			// receive msg from client
			case 1: 
				Bundle extras = intent.getExtras();
				PushMessage pack = null;

				if (extras != null) {
					pack = (PushMessage) extras.get("package");
				}

				// A missing bundle, a missing package or a package with no body is dropped before
				// it takes a sequence number.
				if (pack == null || pack.getBody() == null) {
					Logger.error("CCPushService.onStartCommand() case COMMAND_CLIENT_MESSAGE. pack == null || pack.getDataInfo()==null");
					break;
				}

				// The seq is set before caching so removeCachePackage can find this exact packet
				// later.
				pack.setSeq(nextSeq());

				// 缓存消息
				if (pack.getMsgId() != 1007) {
					// Packet 1007 bypasses the cache, so if the service is not yet initialized it
					// is neither stored nor sent. Every other id is added under this lock, and
					// then the whole list is saved.
					synchronized (this) {
						if (cachePackages == null) {
							cachePackages = new ArrayList<PushMessage>();
							// 加入本次消息
							cachePackages.add(pack);
						} else {
							// 如果找到相同的请求，则移除上次的请求
							int needRemoveIndex = -1;
							PushMessage oldRequest = null;
							for (int i = 0; i < cachePackages.size(); ++i) {
								oldRequest = (PushMessage) cachePackages.get(i);
								// Only ids 1003, 1004 and 1005 are deduplicated, and only against
								// an entry with the same id and an equal body; pack's body is
								// known to be non-null from the check above. Example: a second
								// identical 1004 request replaces the first and moves to the end,
								// where sendNextCachePackage picks it.
								if (oldRequest != null
										&& (pack.getMsgId() == 1003
												|| pack.getMsgId() == 1004 || pack
												.getMsgId() == 1005)
										&& pack.getMsgId() == oldRequest
												.getMsgId()
										&& (pack.getBody().equals(oldRequest
												.getBody()))) {
									needRemoveIndex = i;
									break;
								}
							}
							if (needRemoveIndex != -1) {
								cachePackages.remove(needRemoveIndex);
								// 重新加入再发
								cachePackages.add(pack);
							} else {
								cachePackages.add(pack);
							}
						}
						CacheManager.saveCachePackages(this, cachePackages);
					}
				}

				// Before initialization the packet only waits in the cache, and
				// sendNextCachePackage can send it once initialized is set.
				if (CCExecute.initialized) {
					// 加入msg执行
					PushRequest msg = new PushRequest(7, 0, 0, pack);
					PushDispatcher.dispatch(msg);
				}
				break;

			// 消息处理过后清除notification
			case 3:
				boolean isLocalTimer = intent.getBooleanExtra("isLocalTimer",
						false);
				// Without the notificationId extra, id 0 is cancelled.
				int notificationId = intent.getIntExtra("notificationId", 0);
				NotificationManager msg_nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				msg_nm.cancel(notificationId);
				Logger.debug("CCPushService.onStartCommand COMMAND_NOTIFICATION_ONCLICK. cancel notification " + String.valueOf(notificationId));

				String opur = null;
				boolean popr = true;
				String opap = null;
				String params = null;
				String jdper = null;
				String msgId = null;
				// Local timer notifications carry only a custom parameter. Server notifications
				// may instead carry a URL to open and a flag, true by default, that asks for a
				// confirmation dialog first.
				if (isLocalTimer) {
					opap = null;
					params = null;
					jdper = intent.getStringExtra("customParam");
				}else{
					opur = intent.getStringExtra("notifyOnClickOpenUrl");
					popr = intent.getBooleanExtra("notifyOnClickConfirm", true);
				}

				msgId = intent.getStringExtra("msgId");
				try {
					String pkg = intent.getStringExtra("package");

					Logger.debug("CCPushService pkg="+pkg);

					// 打开 web 页面
					if (!TextUtils.isEmpty(opur)) {
						// 处理 opur
						String url = opur.trim();
						if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0) {
							url = "http://" + url;
						}

						CommMethod.handleNotificationClick(this, msgId, false, url);

						// With confirmation on, a dialog lets the user allow or refuse the URL;
						// its texts come from string resources looked up by name in this service's
						// package.
						if (popr) {
							try {
								// 显示对话框提示
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								String permitShow = this.getResources().getString(
										this.getResources().getIdentifier("cc_permit_open_url", "string", getPackageName()));
								builder.setMessage(permitShow);
								final String openUrl = url;
								builder.setPositiveButton(this.getResources().getString(
										this.getResources().getIdentifier("cc_permit", "string", getPackageName())), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														try {
															Intent popIntent = new Intent(
																	Intent.ACTION_VIEW,Uri.parse(openUrl));
															popIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															CCPushService.this.startActivity(popIntent);
														} catch (Exception e) {
															e.printStackTrace();
														}
														dialog.dismiss();
													}
												});
								builder.setNegativeButton(this.getResources().getString(
										this.getResources().getIdentifier("cc_refuse", "string", getPackageName())), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														return;
													}
												});

								// 服务中执行需要先注册 android.permission.SYSTEM_ALERT_WINDOW 权限
								AlertDialog dlg = builder.create();
								// TYPE_SYSTEM_ALERT lets the dialog appear from a service, which
								// has no activity window of its own.
								dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dlg.show();
							} catch (Exception e) {
								// If the dialog cannot be built or shown, the URL is opened
								// directly so the click still leads somewhere.
								Logger.error("service open dialog exception. " + e.toString());
								try {
									Intent popIntent = new Intent(
											Intent.ACTION_VIEW, Uri.parse(url));
									popIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									this.startActivity(popIntent);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								e.printStackTrace();
							}

						} else {
							try {
								Intent popIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(url));
								popIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.startActivity(popIntent);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						// Leaving the switch here means a URL click never launches the app below.
						break;
					}

					opap = intent.getStringExtra("open_app");
					params = intent.getStringExtra("params");

					Intent launchIntent = new Intent(Intent.ACTION_MAIN);
					// Replacing ACTION_MAIN with the current time in milliseconds gives each
					// launch intent its own action.
					launchIntent.setAction("" + System.currentTimeMillis());
					launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					launchIntent.putExtra("customParam", jdper);

					// 传递参数 增加容错处理
					if (TextUtils.isEmpty(params)) {
						// Params that are empty or not valid JSON are replaced with "{}"; for
						// example, "abc" reaches the activity as "{}".
						params = new JSONObject().toString();
					} else {
						try {
							new JSONObject(params);
						} catch (Exception e) {
							params = new JSONObject().toString();
						}
					}
					launchIntent.putExtra("params", params);

					// Without open_app, the launcher activity of pkg is started. Otherwise
					// open_app is a class name that setClassName(Context, String) resolves in this
					// service's own package, and an ActivityNotFoundException falls back to pkg's
					// launcher activity.
					if (TextUtils.isEmpty(opap)) {
						launchIntent.setComponent(new ComponentName(pkg,CommMethod.getLauncherActivity(appContext, pkg)));
						startActivity(launchIntent);
					} else {
						launchIntent.setClassName(appContext, opap);
						try {
							startActivity(launchIntent);
						} catch (ActivityNotFoundException e) {
							launchIntent.setComponent(new ComponentName(pkg,CommMethod.getLauncherActivity(appContext,pkg)));
							startActivity(launchIntent);
						}
					}
					
					// The click statistics and click report are sent only for server
					// notifications, not for local timers.
					if (!isLocalTimer) {
						String appIdStr = intent.getStringExtra("appId");
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("appId", appIdStr);
						data.put("msgId", msgId);
						// 记录统计日志
						CommMethod.reportEvent("cc_push_notification_onclick",data, true);

						CommMethod.handleNotificationClick(this, msgId, true, opap);
					}
					
				} catch (Exception e) {
					// Any exception in click handling, a failed launch included, is printed and
					// ends this command.
					e.printStackTrace();
				}
				break;

			// 本地计时器任务
			case 4:
				// A missing time extra becomes 0, and the other missing extras become null or
				// false.
				final LocalTimer task = new LocalTimer();
				task.setGamePkg(intent.getStringExtra("package"));
				task.setTimeoutAvailable(intent.getBooleanExtra("timeoutAvailable", false));
				task.setTime(intent.getLongExtra("time", 0));
				task.setCustomParam(intent.getStringExtra("customParam"));
				task.setNotifyTitle(intent.getStringExtra("notifyTitle"));
				task.setNotifyText(intent.getStringExtra("notifyText"));
				LocalTimerManager.getInstance(getApplicationContext())
						.scheduleTimer(task);
				break;

			// 取消本地计时器任务：1 取消单个任务，2 取消该 app 的全部任务
			case 5:
				// Without the package extra nothing is cancelled. Type 1 cancels the one timer
				// described by the extras, type 2 removes every timer of that package, and any
				// other type does nothing.
				int type = 0;
				if(intent.hasExtra("localTimerCancelType")){
					type = intent.getIntExtra("localTimerCancelType", 0);
				}
				if(intent.hasExtra("package")){
					String cancelPackage = intent.getStringExtra("package");
					if(type == 1){
						final LocalTimer cancelTask = new LocalTimer();
						cancelTask.setGamePkg(cancelPackage);
						cancelTask.setTime(intent.getLongExtra("time", 0));
						cancelTask.setCustomParam(intent.getStringExtra("customParam"));
						cancelTask.setNotifyTitle(intent.getStringExtra("notifyTitle"));
						cancelTask.setNotifyText(intent.getStringExtra("notifyText"));
						LocalTimerManager.getInstance(getApplicationContext())
								.cancelTimer(cancelTask);
					}else if(type == 2){
						LocalTimerManager.getInstance(getApplicationContext()).removeAllForApp(cancelPackage);
					}
				}
				break;
			// 消息免打扰
			case 6:
				final int silentType = intent.getIntExtra("silentTimeOperateType", -1);
				final String packageName = intent.getStringExtra("package");

				if (silentType == 1) {
					// silentTime must hold at least four ints, which are passed in order to
					// scheduleNotify.
					final int[] silentTime = intent.getIntArrayExtra("silentTime");
					ReceiveManager.getInstance(getApplicationContext())
							.scheduleNotify(packageName, silentTime[0],
									silentTime[1], silentTime[2], silentTime[3]);
				} else if (silentType == 2) {
					ReceiveManager.getInstance(getApplicationContext()).checkReceived(packageName);
				}
				break;
			}
		}
		return START_STICKY;
	}

	/**
	 * Removes queued handler messages with codes 0 to 7 so that pending connect, send or receive
	 * work does not run against the lost socket; timer codes 100 to 104 stay queued. Clearing all
	 * three flags makes sendMessage refuse every packet until they are set again.
	 */
	public static void onSocketDisconnect() {
		Logger.debug("CCPushService :push service.onSocketDisConnect.");
		// 清楚残留message
		Handler handler = MainHandler.getInstance();
		for (int i = 0; i <= 7; i++) {
			handler.removeMessages(i);
		}

		CCExecute.registered = false;
		CCExecute.initialized = false;
		CCExecute.connected = false;
	}

	/**
	 * Resets SDK state, unregisters the network receiver, calls MainHandler.quit and then ends the
	 * whole process. unregisterReceiver sits in a try because it throws when the receiver is not
	 * registered.
	 */
	@Override
	public void onDestroy() {
		Logger.info("cocos push service onDestroy");
		// 更新状态
		CommMethod.initSdk();

		try {
			unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		MainHandler.quit();
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** service context */
	public static volatile Context appContext = null;

	/** Alarm clock Action */
	private final static String AUTOCHECK_ALARM_ACTION = "com.cocos.push.service.action.AUTOCHECK";
}
