package com.valnetec.push.analyse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cocos.push.service.CommMethod;
import com.tellerio.push.analytics.Analytics4Push;
import com.valnetec.push.analyse.api.EventSink;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把事件交给 Analytics4Push 保存并上传。上传需要在有 Looper 的线程中发起，所以在主线程执行。
 */
public final class RemoteEventSink implements EventSink {

	private static String notificationContent = null;
	private static HashMap<String, Object> customContent = null;

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void trackEvent(String eventId, boolean eventType) {
		execute(eventId, null);
	}

	@Override
	public void trackEventWithParams(String eventId, String label, Map<String, Object> params, boolean eventType) {
		execute(eventId, params == null ? null : new HashMap<String, Object>(params));
	}

	private void execute(final String eventId, final HashMap<String, Object> params) {
		final Context context = AnalyseContext.getContext();
		if (context == null) {
			CCLog.e("Coco Analyse not init, drop event " + eventId);
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Analytics4Push.executeAnalytics(context, eventId, params);
			}
		});
	}

	public static void setNotificationContent(String content) {
		notificationContent = content;
	}

	public static void setCustomContent(HashMap<String, Object> customList) {
		customContent = customList;
	}

	/**
	 * 一条事件的 JSON：事件ID、参数、时间(秒)与设备标识
	 */
	public static String buildEventContent(Context context, String eventId, HashMap<String, Object> customList) {
		JSONObject event = new JSONObject();
		try {
			event.put("event", eventId);
			event.put("params", customList == null ? new JSONObject() : new JSONObject(customList));
			event.put("time", System.currentTimeMillis() / 1000);
			event.put("ckid", CommMethod.getDeviceId(context));
			event.put("dvid", CommMethod.getDeviceIdentifier(context));
		} catch (JSONException e) {
			CCLog.e("buildEventContent error, " + e.getMessage());
		}
		return event.toString();
	}

	/**
	 * 一批事件的上传内容
	 */
	public static String packEvents(List<String> events) {
		JSONObject payload = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (String event : events) {
				array.put(new JSONObject(event));
			}
			payload.put("events", array);
			JSONObject app = new JSONObject();
			app.put("appid", AnalyseContext.getAppId());
			app.put("channel", AnalyseContext.getChannelId());
			Context context = AnalyseContext.getContext();
			if (context != null) {
				app.put("pkg", CommMethod.getPackageName(context));
				app.put("ver", CommMethod.getVersionName(context));
			}
			payload.put("app", app);
			payload.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		} catch (JSONException e) {
			CCLog.e("packEvents error, " + e.getMessage());
		}
		return payload.toString();
	}
}
