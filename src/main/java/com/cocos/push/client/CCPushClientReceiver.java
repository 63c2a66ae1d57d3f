/*
 * Handles the broadcasts that drive the push service and its notifications, branching on the
 * intent action. UPDATE either restarts this package's push service or forwards a timer code to
 * MainHandler. AUTOCHECK and boot completion start the service when CommMethod finds no running
 * instance. SHOW posts a notification whose tap fires a CANCEL broadcast back to this package,
 * carrying the message details as extras. CANCEL then removes that notification and relays those
 * extras to the push service with command 3, so the two branches must agree on extra names.
 */
package com.cocos.push.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cocos.push.service.CommMethod;
import com.cocos.push.service.MainHandler;
import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.cache2.Logger;

import java.lang.reflect.Field;

public class CCPushClientReceiver extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		// AUTOCHECK and UPDATE are left out of this general log line; the UPDATE branch logs on
		// its own only when it restarts the service.
		if (intent != null
				&& !TextUtils.equals("com.cocos.push.service.action.AUTOCHECK",
						intent.getAction())
				&& !TextUtils.equals("com.cocos.push.service.action.UPDATE",
						intent.getAction())) {
			Logger.debug("ClientReceiver onReceive " + intent.getAction()
					+ ", Package=" + context.getPackageName());
		}

		if ("com.cocos.push.service.action.UPDATE".equals(intent.getAction())) {
			if (intent.getBooleanExtra("is_push_version_new", false)) {
				Logger.debug("ClientReceiver onReceive " + intent.getAction()
						+ ", Package=" + context.getPackageName());
				Logger.info("Current app sdk version is new. restart srvice. "
						+ context.getPackageName());
				// Stopping and then starting the same package-scoped intent makes the service go
				// through a fresh start instead of only receiving another start command.
				Intent oldService = new Intent("cocos.push.service");
				oldService.setPackage(context.getPackageName());
				context.stopService(oldService);
				Intent mService = new Intent("cocos.push.service");
				mService.setPackage(context.getPackageName());
				context.startService(mService);
			} else {
				// broadcast service timer
				int num = intent.getIntExtra("timerCode", -1);
				// -1 is the default when timerCode is absent, so only a supplied code reaches
				// MainHandler, where it becomes the message's what value.
				if (num != -1) {
					MainHandler.getInstance().sendEmptyMessage(num);
				}
			}

		} else if ("com.cocos.push.service.action.AUTOCHECK".equals(intent.getAction())
				|| "android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			// auto check or boot complete broadcast
			if (CommMethod.getRunningServicePackage(context,
					"com.cocos.push.service.CCPushService") == null) {
				// A null result from getRunningServicePackage is taken as no CCPushService
				// running, so one is started through CommMethod.getServiceIntent.
				Logger.debug("broadcast restart Service 17120");
				context.startService(CommMethod.getServiceIntent(context)); // start
																			// push
																			// service
			}

		} else if ("com.cocos.push.service.action.notification.CANCEL".equals(intent
				.getAction())) {
			Logger.debug("ClientReceiver onReceive Action="
					+ "com.cocos.push.service.action.notification.CANCEL" + " begain.");
			try {
				// notificationId stays -1 when the extra is missing, and then every notification
				// of this app is cleared. Ids made by the SHOW branch are never negative, so they
				// always take the single-cancel path.
				int notificationId = -1;

				if (intent.hasExtra("notificationId")) {
					notificationId = intent.getIntExtra(
							"notificationId", -1);
				}

				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationId != -1) {
					manager.cancel(notificationId);
				} else {
					manager.cancelAll();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The relay targets the package that currently runs CCPushService, falling back to
			// this app's package when none is found.
			Intent cancelIntent = new Intent();
			cancelIntent.setAction("cocos.push.service");

			String serviceName = "com.cocos.push.service.CCPushService";
			String pkgName = CommMethod.getRunningServicePackage(context, serviceName);
			if (pkgName == null) {
				pkgName = context.getPackageName();
			}
			cancelIntent.setPackage(pkgName);

			// Each extra is copied only when present, so a missing key stays missing in the relay.
			// The SHOW branch sets the two click keys only for pushed messages with a non-empty
			// click URL.
			if (intent.hasExtra("notifyOnClickOpenUrl")) {
				cancelIntent.putExtra(
						"notifyOnClickOpenUrl",
						intent.getStringExtra("notifyOnClickOpenUrl"));
			}

			if (intent.hasExtra("notifyOnClickConfirm")) {
				cancelIntent.putExtra(
						"notifyOnClickConfirm",
						intent.getBooleanExtra(
								"notifyOnClickConfirm", false));
			}

			if (intent.hasExtra("package")) {
				cancelIntent.putExtra("package",
						intent.getStringExtra("package"));
			}

			if (intent.hasExtra("appId")) {
				cancelIntent.putExtra("appId",
						intent.getStringExtra("appId"));
			}

			if (intent.hasExtra("msgId")) {
				cancelIntent.putExtra("msgId",
						intent.getStringExtra("msgId"));
			}

			if (intent.hasExtra("customParam")) {
				cancelIntent.putExtra("customParam",
						intent.getStringExtra("customParam"));
			}

			if (intent.hasExtra("notificationId")) {
				cancelIntent.putExtra(
						"notificationId",
						intent.getIntExtra(
								"notificationId", 0));
			}

			// Command 3 is always set, and isLocalTimer falls back to false when the incoming
			// intent lacks it.
			cancelIntent.putExtra("command", 3);
			cancelIntent.putExtra("isLocalTimer", intent.getBooleanExtra("isLocalTimer", false));
			Logger.debug("ClientReceiver onReceive Action="
					+ "com.cocos.push.service.action.notification.CANCEL" + " end.");
			
			if (intent.hasExtra("params"))
			{
				cancelIntent.putExtra("params", intent.getStringExtra("params"));
			}
			
			if (intent.hasExtra("open_app"))
			{
				cancelIntent.putExtra("open_app", intent.getStringExtra("open_app"));
			}
			
			context.startService(cancelIntent);

		} else if ("com.cocos.push.service.action.notification.SHOW".equals(intent.getAction())) {

			// Incoming extras use different keys from the ones the CANCEL branch reads. For
			// example, notify_on_click_open_url becomes notifyOnClickOpenUrl, is_local_timer
			// becomes isLocalTimer and notify_custom_params becomes params.
			String notifyTitle = intent
					.getStringExtra("notify_title");
			String notifyText = intent
					.getStringExtra("notify_text");
			String pkgName = intent
					.getStringExtra("package");

			boolean isLocalTimer = intent.getBooleanExtra(
					"is_local_timer", false);
			String notifyAppid = null;
			String notifyMsgid = null;
			String notifyCustomParam = null;

			String clickUrl = intent
					.getStringExtra("notify_on_click_open_url");
			boolean clickConfirm = intent.getBooleanExtra(
					"notify_on_click_confirm", true);

			boolean isCustomAlert = intent.getBooleanExtra(
					"notify_custom_alert", false);
			boolean isAlertSound = intent.getBooleanExtra(
					"notify_alert_sound", true);
			boolean isAlertVibrate = intent.getBooleanExtra(
					"notify_alert_vibrate", true);
			boolean isAlertDelete = intent.getBooleanExtra(
					"notify_alert_delete", true);

			// A local timer carries only a custom parameter, while a pushed message carries an app
			// id and a message id. The unused values stay null and are still put into the cancel
			// intent.
			if (isLocalTimer) {
				notifyCustomParam = intent
						.getStringExtra("notify_custom_param");
			} else {
				// Receive push message.
				notifyAppid = intent
						.getStringExtra("notify_Appid");
				notifyMsgid = intent
						.getStringExtra("notify_Msgid");
			}

			String notifyCustomIconUrl = null;
			if (intent.hasExtra("notifyCustomIconUrl")) {
				notifyCustomIconUrl = intent
						.getStringExtra("notifyCustomIconUrl");
			}

			Logger.debug("Receive push broadcast. notifyTitle=" + notifyTitle
					+ ", current app notifyText= " + notifyText
					+ ", current app notifyAppid= " + notifyAppid
					+ ", current app notifyMsgid= " + notifyMsgid);

			int icon = 0;
			PackageManager pManager = context.getPackageManager();
			// The small icon is the target package's application icon. If that package is not
			// found, nothing is shown and the broadcast ends here.
			try {
				ApplicationInfo appInfo = pManager.getApplicationInfo(pkgName,
						PackageManager.GET_META_DATA);
				icon = appInfo.icon;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return;
			}

			// Math.random() lies in [0,1), so the id ranges from 0 to Integer.MAX_VALUE - 1; for
			// example, 0.5 gives 1073741823. The same value is the PendingIntent request code, so
			// each notification gets its own PendingIntent, and FLAG_UPDATE_CURRENT does not
			// overwrite another notification's extras.
			int notificationId = (int) (Math.random() * Integer.MAX_VALUE);
			Notification notification = new Notification(icon, notifyTitle,
					System.currentTimeMillis());
			Intent cancelIntent = new Intent(
					"com.cocos.push.service.action.notification.CANCEL");
			cancelIntent.setPackage(context.getPackageName());

			// if local timer
			if (isLocalTimer) {
				// Local timers always use every default alert and auto-cancel, and they ignore the
				// custom alert, delete and click-URL extras.
				notification.defaults = Notification.DEFAULT_ALL;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
			}
			// if push not local timer
			else {
				// With a custom alert, sound and vibration are added to the defaults one at a
				// time; otherwise all defaults apply. flags is assigned rather than ORed, so only
				// one of auto-cancel or no-clear ends up set.
				if (isCustomAlert) {
					if (isAlertSound)
						notification.defaults |= Notification.DEFAULT_SOUND;
					else
						notification.sound = null;

					if (isAlertVibrate)
						notification.defaults |= Notification.DEFAULT_VIBRATE;
					else
						notification.vibrate = null;

				} else {
					notification.defaults = Notification.DEFAULT_ALL;
				}

				if (isAlertDelete)
					notification.flags = Notification.FLAG_AUTO_CANCEL;
				else
					notification.flags = Notification.FLAG_NO_CLEAR;

				if (!TextUtils.isEmpty(clickUrl)) {
					cancelIntent.putExtra(
							"notifyOnClickOpenUrl", clickUrl);
					cancelIntent.putExtra(
							"notifyOnClickConfirm",
							clickConfirm);
				}
			}
			
			String params = intent.getStringExtra("notify_custom_params");
			String openApp = intent.getStringExtra("notify_open_app");

			cancelIntent.putExtra("command", 3);
			cancelIntent.putExtra("isLocalTimer", isLocalTimer);
			cancelIntent.putExtra("package", pkgName);
			cancelIntent.putExtra("appId", notifyAppid);
			cancelIntent.putExtra("msgId", notifyMsgid);
			cancelIntent.putExtra("customParam",
					notifyCustomParam);
			cancelIntent.putExtra("notificationId",
					notificationId);
			cancelIntent.putExtra("params", params);
			cancelIntent.putExtra("open_app", openApp);
			PendingIntent pendIntent = PendingIntent.getBroadcast(context,
					notificationId, cancelIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// setLatestEventInfo fills notification.contentView, which the icon replacement
			// further down writes into.
			notification.setLatestEventInfo(context, notifyTitle, notifyText,
					pendIntent);

			// look up the id of the icon view inside the notification layout
			String className = "com.android.internal.R$id";
			int contentViewId = 0;
			// The view id is read reflectively from the static int field icon of the platform's
			// internal R$id class. Any of the four failures leaves contentViewId at 0.
			try {
				Class<?> r = Class.forName(className);
				Field f = r.getField("icon");
				f.setAccessible(true);
				contentViewId = f.getInt(null);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				contentViewId = 0;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				contentViewId = 0;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				contentViewId = 0;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				contentViewId = 0;
			}

			Bitmap bitmap = null;

			// The custom icon URL is tried first through CacheManager. An empty URL or a null
			// result falls back to CommMethod.getAppIcon for the target package.
			if (!TextUtils.isEmpty(notifyCustomIconUrl)) {
				bitmap = CacheManager.loadIcon(context, notifyCustomIconUrl);
			}

			// if the custom icon could not be loaded, use the app icon.
			if (bitmap == null) {
				bitmap = CommMethod.getAppIcon(context, pkgName);
			}

			Logger.debug("ClientReceiver show notification. notificationId="
					+ notificationId + ", notifyCustomIconUrl="
					+ notifyCustomIconUrl);

			// Any exception while setting the bitmap or posting is only printed, so the result is
			// no notification and no error. The bitmap is recycled in finally whether or not
			// notify succeeded, and a failing recycle is ignored.
			try {
				notification.contentView
						.setImageViewBitmap(contentViewId, bitmap);
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.notify(notificationId, notification);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != bitmap) {
					try {
						bitmap.recycle();
					} catch (Exception ex) {
					}
				}
			}
		}
	}
}
