/*
 * Queues compressed event cache files, and single events, for upload to the configured URL,
 * handling one file per scheduling pass. enqueueFile pushes a path onto the front of the high- or
 * low-priority list and schedules with zero delay. flushPending then, if the network is up, sends
 * the newest high-priority file, turning to the low list only when the high one is empty. Each
 * file is read, inflated, parsed as a JSON array, wrapped by buildPayload with device, app and
 * time data, deflated and submitted through HttpManager. Both lists are static state shared with
 * the HTTP callbacks.
 */
package com.valnetec.push.analyse;

import com.valnetec.push.android.http.ByteArrayRequest;
import com.valnetec.push.android.http.HttpCallback;
import com.valnetec.push.android.http.HttpManager;
import com.cocos.push.service.CommMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class UploadManager {
	/**
	 * Both lists act as stacks: add(0, ...) and get(0) make the most recently enqueued path go
	 * first.
	 */
	private static List<String> highPriorityFiles = new ArrayList<String>();
	private static List<String> lowPriorityFiles = new ArrayList<String>();

	public static void flushPending() {
		if ((highPriorityFiles.isEmpty()) && (lowPriorityFiles.isEmpty())) {
			return;
		}

		CCLog.d("start upload");

		String status = NetworkState.getNetType();
		boolean isNetConnected = (status != "none");
		if (!isNetConnected) {
			// The interval is in seconds while schedule takes milliseconds, so 30 becomes 30000.
			int t = UploadConfig.getRetryInterval();
			CCLog.d("upload failed for net, try in " + t + " secends");
			UploadScheduler.getInstance().schedule(t * 1000);
			return;
		}

		// Only one file is handled per call; the rest wait for later passes, which the success
		// callback schedules.
		if (highPriorityFiles.isEmpty() == false) {
			uploadFiles(highPriorityFiles, true);
			return;
		}

		if (lowPriorityFiles.isEmpty() == false) {
			uploadFiles(lowPriorityFiles, false);
			return;
		}
	}

	public static void uploadEvent(final EventData event) {
		try {
			CCLog.d("upload event " + event.eventId);
			JSONArray array = new JSONArray();
			array.put(event.toJson());
			// A false return means nothing was sent (uploads disabled, wifi-only setting on
			// another network, or a submit error), so the event is saved just as on an HTTP
			// failure.
			if (!postData(buildPayload(array).toString(), new HttpCallback() {
				@Override
				public void onSuccess(String data) {
					CCLog.d("upload event " + event.eventId + " success");
				}

				@Override
				public void onFailure() {
					CCLog.d("upload event failed 2 " + event.eventId + ", save it");
					saveEventForRetry(event);
				}
			})) {
				CCLog.d("upload event failed 1 " + event.eventId + ", save it");
				saveEventForRetry(event);
			}
		} catch (Exception e) {
			CCLog.e("upload event failed eventId is " + event.eventId + " for "
					+ e.getMessage());
			saveEventForRetry(event);
		}
	}

	public static void saveEventForRetry(final EventData event) {
		RetryTask saveTask = new RetryTask(2, 0, 0, event);

		TaskDispatcher.post(saveTask);
	}

	public static void enqueueFile(String path, boolean isHighLevel) {
		if (isHighLevel) {
			CCLog.d("upload high level file " + path);
			highPriorityFiles.add(0, path);
		} else {
			CCLog.d("upload low level file " + path);
			lowPriorityFiles.add(0, path);
		}

		UploadScheduler.getInstance().schedule(0L);
	}

	private static void uploadFiles(List<String> files, boolean isHighLevel) {
		if (files.isEmpty()) {
			return;
		}
		final String path = files.get(0);
		final boolean isHigh = isHighLevel;
		CCLog.d("start upload file " + path);
		int i = uploadFile(path, isHigh);
		// Case 0 removes the path while the request is still pending; if the request later fails,
		// onFailure pushes the path back on the front of its list. Case 2 leaves the path at the
		// head, so the next pass tries it again.
		switch (i) {
		case 0:
			CCLog.d("upload file " + path);
			files.remove(0);
			break;
		case 1:
			CCLog.d("upload file " + path + " failed for bad file");
			CommMethod.deleteFile(path);
			files.remove(0);
			break;
		case 2:
			int t = UploadConfig.getRetryInterval();
			CCLog.d("upload file " + path + " failed for net, retry in " + t
					+ " seconds");
			UploadScheduler.getInstance().schedule(t * 1000);
			break;
		}
	}

	// Returns 0 when the upload was submitted, 1 for a bad file, 2 when it could not be sent now
	private static int uploadFile(final String path, final boolean isHighLevel) {
		// Starts as 1, so an exception anywhere, e.g. text that is not a JSON array, counts as a
		// bad file, and uploadFiles deletes it.
		int result = 1;
		try {
			JSONObject json = null;
			byte[] buffer = CommMethod.readFile(path);
			if (buffer == null) {
				CCLog.e("failed to upload file [" + path
						+ "] load cache failed");
			} else {
				String data = CommMethod.inflateToString(buffer);
				JSONArray array = new JSONArray(data);
				json = buildPayload(array);
			}
			if (json == null) {
				CCLog.d("faild for makeupload");
				result = 1;
			} else {
				boolean res = postData(json.toString(),
						new HttpCallback() {

							@Override
							public void onSuccess(String data) {
								CCLog.d("upload file " + path + " success");
								CommMethod.deleteFile(path);
								// Chains the next pass one second later while anything remains
								// queued.
								if ((!highPriorityFiles.isEmpty())
										|| (!lowPriorityFiles.isEmpty())) {
									UploadScheduler.getInstance().schedule(1000L);
								}
							}

							@Override
							public void onFailure() {
								if (isHighLevel) {
									highPriorityFiles.add(0, path);
								} else {
									lowPriorityFiles.add(0, path);
								}
								int t = UploadConfig.getRetryInterval();
								CCLog.d("upload file " + path
										+ " failed for net， retry in " + t
										+ " seconds");
								UploadScheduler.getInstance().schedule(t * 1000);
							}
						});
				result = (res) ? 0 : 2;
			}
		} catch (Exception e) {
			CCLog.d("upload file [" + path + "] failed, " + e.getMessage());
		}

		return result;
	}

	private static JSONObject buildPayload(JSONArray events)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("events", events);
		obj.put("device", DeviceInfo.getInfo());
		obj.put("app", AnalyseContext.getAppInfo());
		// Seconds since the epoch as a string, e.g. 1000000000000 ms gives "1000000000".
		obj.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
		return obj;
	}

	private static boolean postData(String data, HttpCallback callback) {
		if (UploadConfig.isUploadDisabled()) {
			CCLog.d("setting disable upload，cancel it");
			return false;
		}
		String status = NetworkState.getNetType();

		if ((UploadConfig.isWifiOnly()) && (status != "wifi")) {
			CCLog.d("setting set upload on wifi only, net state is " + status
					+ ", upload later");
			return false;
		}

		try {
			CCLog.d("upload data " + data);
			CCLog.d("upload URL " + UploadConfig.getUploadUrl());
			ByteArrayRequest req = new ByteArrayRequest(UploadConfig.getUploadUrl(),
					CommMethod.deflateString(data));
			HttpManager.getInstance().submit(req, callback);
			// true only means the request was submitted; the outcome arrives later through the
			// callback.
			return true;
		} catch (Exception e) {
		}
		CCLog.d("process upload event failed");
		return false;
	}
}
