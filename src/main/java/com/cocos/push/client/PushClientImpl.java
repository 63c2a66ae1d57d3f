/*
 * Implements the push API on the client by validating arguments and handing work to the push
 * service through startService intents that carry an int command extra. Server-bound calls wrap a
 * CommMethod-built request in a PushMessage stored under the package extra with command 1. Timers
 * and silent hours send plain extras with commands 4, 5 and 6. Rejected tags or accounts are never
 * sent; instead a RECEIVE broadcast carrying 20001 goes to this package. init saves the app
 * identity, and then a RegisterTask queues registration work in the background and afterwards
 * starts the service with command 0.
 */
package com.cocos.push.client;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnetec.push.analyse.CCLog;
import com.valnetec.push.analyse.CocoAnalyse;
import com.cocos.push.api.PushApi;
import com.cocos.push.service.CommMethod;
import com.cocos.push.service.PushMessage;
import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.cache2.Logger;
import com.cocos.push.service.model.AppEntry;
import com.cocos.push.service.model.AppRegisterInfo;
import com.cocos.push.service.model.KeyValue;
import com.cocos.push.service.model.TagRequest;
import com.tellerio.push.message.PushPayload;

import java.util.List;

public final class PushClientImpl implements PushApi {

	@Override
	public final void init(Context context, boolean isCCS) {

		if (context == null) {
			Logger.error("CCPushClient.init() context is null");
			return;
		}

		// This overload takes the app id and channel id from CommMethod and then runs the same
		// checks as the full init, so a null or empty stored app id ends in the appId error.
		String cocoId = CommMethod.getAid(context);
		String channelId = CommMethod.getCid(context);
		init(context, cocoId, channelId, isCCS);
	}

	@Override
	public final void init(final Context context, String appId, String channelId,
			final boolean isCCS) {

		if (context == null) {
			Logger.error("CCPushClient.init() context is null");
			return;
		}

		if (TextUtils.isEmpty(appId)) {
			Logger.error("CCPushClient.init() appId is null");
			return;
		}

		// A null channel is replaced by an empty string so later calls get a non-null value; an
		// empty appId, by contrast, stops init entirely.
		if (channelId == null) {
			channelId = "";
		}
		
		// The silent-notify entry for this package is added or removed on its own thread. It is
		// not ordered with the rest of init and may finish after the service has started.
		new Thread() {
			public void run()
			{
				String pkgName = CommMethod.getPackageName(context);
				if (isCCS) {
					CacheManager.addSilentNotify(context, pkgName);
				}
				else {
					CacheManager.removeSilentNotify(context, pkgName);
				}
			}
		}.start();
		
		// App id and channel are saved through CommMethod before CommMethod.initialize and the
		// RegisterTask run.
		CCLog.setEnable(false);
		CocoAnalyse.init(context, appId, channelId);
		CommMethod.saveAppInfo(context, appId, channelId);
		Logger.info("init cocos push, version : 1.2.0, appId : "
				+ appId + ", channel : " + channelId);
		
		CommMethod.initialize(context);
		
		// The argument is passed as a Context[] because doInBackground casts its varargs array to
		// Context[]. Calling execute(context) would produce an Object[] and make that cast throw.
		new RegisterTask().execute(new Context[] { context });
	}

	@Override
	public final void startPush(Context context) {
		if (context == null) {
			Logger.error("CCPushClient.startPush() context is null");
			return;
		}

		// startPush and stopPush differ only in the action written here, login versus logout. Both
		// send request code 1003 with command 1.
		AppRegisterInfo appRegistInfo = CommMethod.buildAppListItem(context);
		appRegistInfo.setAction("login");

		PushMessage pushMessage = new PushMessage(1003,
				CommMethod.generateRequest(1003, appRegistInfo));

		Intent intent = CommMethod.getServiceIntent(context);

		Bundle bundle = new Bundle();
		bundle.putSerializable("package", pushMessage);
		intent.putExtras(bundle);
		intent.putExtra("command", 1);

		context.startService(intent);
	}

	@Override
	public final void stopPush(Context context) {
		if (context == null) {
			Logger.error("CCPushClient.stopPush() context is null");
			return;
		}

		AppRegisterInfo appRegistInfo = CommMethod.buildAppListItem(context);
		appRegistInfo.setAction("logout");

		PushMessage pushMessage = new PushMessage(1003,
				CommMethod.generateRequest(1003, appRegistInfo));
		Intent intent = CommMethod.getServiceIntent(context);
		Bundle bundle = new Bundle();
		bundle.putSerializable("package", pushMessage);
		intent.putExtras(bundle);
		intent.putExtra("command", 1);

		context.startService(intent);
	}

	// 设置标签
	@Override
	public final void setTags(Context context, List<String> tags) {
		if (context == null) {
			Logger.error("CCPushClient.setTags() context is null");
			return;
		}

		// ret stays 0 only when the list is non-empty and every tag passes CommMethod.isValidTag;
		// isAllSameLength turns false at the first failing tag. For example, a null list, an empty
		// list, or one bad tag among three all give 20001.
		int ret = 0;

		if (tags == null || tags.size() <= 0)
			ret = 20001;
		else {
			boolean isAllSameLength = true;
			for (String tag : tags) {
				if (!CommMethod.isValidTag(tag)) {
					isAllSameLength = false;
					break;
				}
			}

			if (!isAllSameLength)
				ret = 20001;
		}

		if (ret == 0) {
			TagRequest request = CommMethod.buildAppInfo(context);
			request.setCmd("set");
			request.setTags(tags);

			PushMessage pushMessage = new PushMessage(
					1004, CommMethod.generateRequest(
							1004, request));
			Intent intent = CommMethod.getServiceIntent(context);
			Bundle bundle = new Bundle();
			bundle.putSerializable("package", pushMessage);
			intent.putExtras(bundle);
			intent.putExtra("command", 1);

			context.startService(intent);
		} else {
			// On rejection the request is still built, so the RECEIVE broadcast carries both 20001
			// and the serialized request with the rejected tags; the service is not started.
			TagRequest request = CommMethod.buildAppInfo(context);
			request.setCmd("set");
			request.setTags(tags);

			CommMethod.sendPushBroadcast(context, "com.cocos.push.service.action.RECEIVE", 1,
					ret, 1004, CommMethod.generateRequest(
							1004, request), CommMethod
							.getPackageName(context));
		}
	}

	// 删除标签，传入的是需要删除的标签
	@Override
	public final void delTags(Context context, List<String> tags) {
		if (context == null) {
			Logger.error("CCPushClient.delTags() context is null");
			return;
		}

		// Validation and both outcomes match setTags; only the cmd value differs, del instead of
		// set.
		int ret = 0;

		if (tags == null || tags.size() <= 0)
			ret = 20001;
		else {
			boolean isAllSameLength = true;
			for (String tag : tags) {
				if (!CommMethod.isValidTag(tag)) {
					isAllSameLength = false;
					break;
				}
			}

			if (!isAllSameLength)
				ret = 20001;
		}

		if (ret == 0) {
			TagRequest request = CommMethod.buildAppInfo(context);
			request.setCmd("del");
			request.setTags(tags);

			PushMessage pushMessage = new PushMessage(
					1004, CommMethod.generateRequest(
							1004, request));
			Intent intent = CommMethod.getServiceIntent(context);
			Bundle bundle = new Bundle();
			bundle.putSerializable("package", pushMessage);
			intent.putExtras(bundle);
			intent.putExtra("command", 1);

			context.startService(intent);
		} else {
			TagRequest request = CommMethod.buildAppInfo(context);
			request.setCmd("del");
			request.setTags(tags);

			CommMethod.sendPushBroadcast(context, "com.cocos.push.service.action.RECEIVE", 1,
					ret, 1004, CommMethod.generateRequest(
							1004, request), CommMethod
							.getPackageName(context));
		}
	}

	@Override
	public final void setAccount(Context context, String account) {
		if (context == null) {
			Logger.error("CCPushClient.setAccount() context is null");
			return;
		}

		int ret = 0;

		// An account that fails CommMethod.isValidAlias is reported through the RECEIVE broadcast
		// with 20001 and never reaches the service.
		if (!CommMethod.isValidAlias(account))
			ret = 20001;

		if (ret == 0) {
			KeyValue keyValue = CommMethod.buildPackageInfo(context);
			keyValue.setValue(account);

			PushMessage pushMessage = new PushMessage(
					1005, CommMethod.generateRequest(
							1005, keyValue));
			Intent intent = CommMethod.getServiceIntent(context);
			Bundle bundle = new Bundle();
			bundle.putSerializable("package", pushMessage);
			intent.putExtras(bundle);
			intent.putExtra("command", 1);

			context.startService(intent);
		} else {
			KeyValue keyValue = CommMethod.buildPackageInfo(context);
			keyValue.setValue(account);

			CommMethod.sendPushBroadcast(context, "com.cocos.push.service.action.RECEIVE", 1,
					ret, 1005, CommMethod.generateRequest(
							1005, keyValue), CommMethod
							.getPackageName(context));
		}
	}

	@Override
	public final void delAccount(Context context) {
		if (context == null) {
			Logger.error("CCPushClient.delAccount() context is null");
			return;
		}

		// The account is cleared by sending the same 1005 request as setAccount with a null value,
		// and no validation is done.
		KeyValue keyValue = CommMethod.buildPackageInfo(context);
		keyValue.setValue(null);

		PushMessage pushMessage = new PushMessage(
				1005, CommMethod.generateRequest(
						1005, keyValue));
		Intent intent = CommMethod.getServiceIntent(context);
		Bundle bundle = new Bundle();
		bundle.putSerializable("package", pushMessage);
		intent.putExtras(bundle);
		intent.putExtra("command", 1);

		context.startService(intent);
	}

	/**
	 * 设置定时器
	 * <p>
	 * 
	 * @param time
	 *            定时器的触发时间
	 * @param customParam
	 *            定时器对应的自定义参数
	 * @param notifyTitle
	 *            通知的标题
	 * @param notifyText
	 *            通知的消息内容
	 */
	@Override
	public final int setLocalTimer(Context context, boolean timeoutAvailable,
			long time, String customParam, String notifyTitle, String notifyText) {
		// The result is 20000 for a null context and 20001 when CommMethod.isValidTimeAndContent
		// rejects the time or texts. It is 0 once the command 4 intent has been given to
		// startService, which only means the request was passed on.
		int ret = 0;
		if (context == null) {
			Logger.error("CCPushClient.setLocalTimer() context is null");
			ret = 20000;
		} else if (!CommMethod.isValidTimeAndContent(time, notifyTitle, notifyText))
			ret = 20001;
		else {
			Intent intent = CommMethod.getServiceIntent(context);

			intent.putExtra("package", CommMethod.getPackageName(context));
			intent.putExtra("timeoutAvailable",
					timeoutAvailable);
			intent.putExtra("time", time);
			intent.putExtra("customParam", customParam);
			intent.putExtra("notifyTitle", notifyTitle);
			intent.putExtra("notifyText", notifyText);

			intent.putExtra("command", 4);

			context.startService(intent);
		}

		Logger.debug("CCPushInstance.setLocalTimer() ret=" + ret);
		return ret;
	}

	@Override
	public final int cancelLocalTimer(Context context, long time,
			String customParam, String notifyTitle, String notifyText) {
		int ret = 0;
		if (context == null) {
			Logger.error("CCPushClient.cancelLocalTimer() context is null");
			ret = 20000;
		} else if (!CommMethod.isValidTimeAndContent(time, notifyTitle, notifyText))
			ret = 20001;
		else {
			Intent intent = CommMethod.getServiceIntent(context);

			intent.putExtra("package", CommMethod.getPackageName(context));
			intent.putExtra("time", time);
			intent.putExtra("customParam", customParam);
			intent.putExtra("notifyTitle", notifyTitle);
			intent.putExtra("notifyText", notifyText);

			// A single cancel passes the same time and texts used to set the timer, with
			// localTimerCancelType 1; cancelAllLocalTimer sends command 5 with type 2 and only the
			// package.
			intent.putExtra("command", 5);
			intent.putExtra("localTimerCancelType",
					1);

			context.startService(intent);
		}

		Logger.debug("CCPushInstance.cancelLocalTimer() ret=" + ret);
		return ret;
	}

	@Override
	public final int cancelAllLocalTimer(Context context) {
		int ret = 0;
		if (context == null) {
			Logger.error("CCPushClient.cancelAllLocalTimer() context is null");
			ret = 20000;
		} else {
			Intent intent = CommMethod.getServiceIntent(context);

			intent.putExtra("package", CommMethod.getPackageName(context));

			intent.putExtra("command", 5);
			intent.putExtra("localTimerCancelType",
					2);

			context.startService(intent);
		}

		Logger.debug("CCPushClient.cancelAllLocalTimer() ret=" + ret);
		return ret;
	}

	/**
	 * 设置静默期
	 * <p>
	 * 
	 * @param startHour
	 *            静默期开始时间-时 格式：24小时
	 * @param startMinute
	 *            静默期开始时间-分
	 * @param endHour
	 *            静默期结束时间-时 格式：24小时
	 * @param endMinute
	 *            静默期结束时间-分
	 */
	@Override
	public final int setSilentTime(Context context, int startHour,
			int startMinute, int endHour, int endMinute) {
		int ret = 0;
		if (context == null) {
			Logger.error("CCPushClient.setSilentTime() context is null");
			ret = 20000;
		} else {
			// Hours must be in 0..23, minutes in 0..59, and the end must be strictly later on the
			// same day. For example, 08:30 to 09:15 passes, 09:15 to 09:15 fails the minute test,
			// and 22:00 to 06:00 fails because endHour is below startHour and no branch sets
			// isValidaTime.
			boolean isValidaTime = false;

			if (startHour >= 0 && startHour <= 23 && endHour >= 0
					&& endHour <= 23 && startMinute >= 0 && startMinute <= 59
					&& endMinute >= 0 && endMinute <= 59) {
				if (endHour > startHour) {
					isValidaTime = true;
				} else if (endHour == startHour) {
					if (endMinute > startMinute)
						isValidaTime = true;
					else
						isValidaTime = false;
				}
			}

			if (isValidaTime) {
				Intent intent = CommMethod.getServiceIntent(context);

				intent.putExtra("package", CommMethod.getPackageName(context));

				// The window is sent in the order start hour, start minute, end hour, end minute,
				// with silentTimeOperateType 1; delSilentTime sends type 2 and no array.
				int[] silentTime = new int[] { startHour, startMinute, endHour,
						endMinute };

				intent.putExtra("silentTime", silentTime);
				intent.putExtra("silentTimeOperateType", 1);
				intent.putExtra("command", 6);

				context.startService(intent);
			} else {
				ret = 20001;
			}
		}

		return ret;
	}

	@Override
	public final int delSilentTime(Context context) {
		int ret = 0;
		if (context == null) {
			Logger.error("CCPushClient.delSilentTime() context is null");
			ret = 20000;
		} else {
			Intent intent = CommMethod.getServiceIntent(context);

			intent.putExtra("package", CommMethod.getPackageName(context));

			intent.putExtra("silentTimeOperateType", 2);
			intent.putExtra("command", 6);

			context.startService(intent);
		}

		return ret;
	}

	/**
	 * 发送IM消息
	 * <p>
	 * 
	 * @param sender
	 *            发送者用户id
	 * @param receiver
	 *            接收者用户id
	 * @param content
	 *            消息内容
	 * @param customParams
	 *            自定义参数文本
	 */
	@Override
	public final int sendImMessage(Context context, String sender,
			String receiver, String content, String customParams) {
		// ret starts at 20001, so every failed check after the context test returns that code. It
		// becomes 0 only when generateRequest gives a non-empty string and the service is started.
		int ret = 20001;

		if (context == null) {
			Logger.error("CCPushClient.sendImMessage() context is null");
			ret = 20000;
		} else if (!CommMethod.isValidAlias(sender)) {
			Logger.error("CCPushClient.sendImMessage() sender is illegal");
		} else if (!CommMethod.isValidAlias(receiver)) {
			Logger.error("CCPushClient.sendImMessage() receiver is illegal");
		} else if (TextUtils.isEmpty(content)) {
			Logger.error("CCPushClient.sendImMessage() content is null or empty");
		} else if (!CommMethod.isValidMessage(content)) {
			Logger.error("CCPushClient.sendImMessage() content is too long");
		} else {
			PushPayload pushPayload = new PushPayload();

			pushPayload.setDeviceId(CommMethod.getDeviceId(context));
			pushPayload.setAppId(CommMethod.getAppId(context));
			pushPayload.setPackageName(CommMethod.getPackageName(context));
			pushPayload.setMessage(sender, receiver, content);
			pushPayload.setCustomParams(customParams);

			String paramJsonStr = CommMethod.generateRequest(1007, pushPayload);

			if (!TextUtils.isEmpty(paramJsonStr)) {
				Intent intent = CommMethod.getServiceIntent(context);
				PushMessage pushMessage = new PushMessage(
						1007, paramJsonStr);
				Bundle bundle = new Bundle();
				bundle.putSerializable("package", pushMessage);
				intent.putExtras(bundle);
				intent.putExtra("command", 1);

				context.startService(intent);
				ret = 0;
			}
		}

		return ret;
	}

	/**
	 * Queues registration work off the main thread and then starts the service from onPostExecute.
	 * The context field is set in doInBackground, so onPostExecute depends on that having run
	 * first.
	 */
	class RegisterTask extends AsyncTask {
		private Context context;

		@Override
		protected final Object doInBackground(Object... args) {

			context = ((Context[]) args)[0];
			AppRegisterInfo appRegistInfo = CommMethod.buildAppListItem(context);
			appRegistInfo.setAction("register");

			// Each task is saved only when CacheManager reports no earlier success for the same
			// info, and for the device submit no recent one, so a prior success skips re-queuing.
			if (!CacheManager.hasSuccessAppRegister(context, appRegistInfo)) {
				CacheManager.saveOneAppRegisterTask(context, appRegistInfo);
			}

			AppEntry entry = new AppEntry();
			entry.setAppId(CommMethod.getAppId(context));
			entry.setPkg(CommMethod.getPackageName(context));
			entry.setGamever(CommMethod.getVersionName(context));
			entry.setChannel(CommMethod.getChannel(context));
			entry.setVer("17120");

			if (!CacheManager.hasRecentSuccessDeviceSubmit(context, entry)) {
				CacheManager.saveOneDeviceSubmitTask(context, entry);
			}

			return true;
		}

		@Override
		protected final void onPostExecute(Object result) {

			Intent intent = CommMethod.getServiceIntent(context);

			// Register Service
			intent.putExtra("command", 0);
			// The service start carries the debug flag, the package and pushversion 17120, the
			// same number written into the entry's ver field above.
			intent.putExtra("debug", Logger.isDebug());
			intent.putExtra("apppackage",
					CommMethod.getPackageName(context));
			intent.putExtra("pushversion", 17120);
			context.startService(intent);

			super.onPostExecute(result);
		}
	}

}
