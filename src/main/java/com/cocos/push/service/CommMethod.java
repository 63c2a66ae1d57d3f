/*
 * Static helpers for the push service: file and zlib utilities, JSON encoding of outgoing commands
 * (generateRequest) and decoding of server replies (parseResponse), HTTP calls with retries,
 * device and package queries, and broadcasts to client apps. Incoming packets enter handlePackage,
 * which parses the body by message id, acknowledges pushes through PushDispatcher, drops msgIds
 * already in CacheManager.receivedMsgIds, and then shows a notification, forwards a broadcast or
 * advances app registration. A successful init reply (1001) sets CCExecute.registered and calls
 * doAppRegister. Each successful register reply (1003) removes one queued task and calls
 * doAppRegister again; when the queue is empty it sets CCExecute.initialized and releases cached
 * packages. App id and channel are kept in the private preference file behind getPreferences, and
 * instances of the class serve only as the IM content holder built by fromJson.
 */
package com.cocos.push.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.valnetec.push.analyse.AnalyseContext;
import com.valnetec.push.analyse.CCLog;
import com.valnetec.push.analyse.CocoAnalyse;
import com.cocos.MessageType;
import com.cocos.ReceiverType;
import com.cocos.push.service.cache.DatabaseHelper;
import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.cache2.ConnectionTimer;
import com.cocos.push.service.cache2.Logger;
import com.cocos.push.service.cache2.NetworkMonitor;
import com.cocos.push.service.cache2.NotifyIconManager;
import com.cocos.push.service.cache2.ReceiveManager;
import com.cocos.push.service.model.AliasResponse;
import com.cocos.push.service.model.AppEntry;
import com.cocos.push.service.model.AppRegisterInfo;
import com.cocos.push.service.model.AppStateResponse;
import com.cocos.push.service.model.DeviceDetail;
import com.cocos.push.service.model.DeviceDetailResponse;
import com.cocos.push.service.model.DeviceInfo;
import com.cocos.push.service.model.FeedbackResponse;
import com.cocos.push.service.model.HeartBeatStrategy;
import com.cocos.push.service.model.HeartbeatResponse;
import com.cocos.push.service.model.HttpResult;
import com.cocos.push.service.model.ImMessage;
import com.cocos.push.service.model.InitResponse;
import com.cocos.push.service.model.KeyValue;
import com.cocos.push.service.model.PushNotification;
import com.cocos.push.service.model.TagRequest;
import com.cocos.push.service.model.TagsResponse;
import com.tellerio.push.analytics.EventUploader;
import com.tellerio.push.analytics.TellerioLogger;
import com.tellerio.push.config.PushStatus;
import com.tellerio.push.message.FeedbackStore;
import com.tellerio.push.message.PushPayload;
import com.valnetec.redeem.CCUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every member is static; an instance exists only as the IM content holder that fromJson
 * fills with content and sender.
 */
public class CommMethod {
	
	/** 不指定包名的推送广播只发给持有此签名权限的应用 */
	public static final String MESSAGE_PERMISSION = "com.cocos.push.service.permission.MESSAGE";

	/**
	 * Single-thread executor shared by every runOnWorker caller, so queued tasks run one at a time
	 * in submission order on one background thread.
	 */
	private static ExecutorService executor;
	
	/**
	 * Synchronized so that two threads racing on first use cannot each create an executor; later
	 * calls all return the same instance.
	 */
	public static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}
	
	/**
	 * Compresses length bytes of data from index at the given Deflater level and returns
	 * zlib-format output; deflateString passes 9. finish() must come before the loop, or
	 * finished() would not turn true once all input is consumed. Each deflate call drains at most
	 * 1024 bytes. The output buffer starts at the input length and grows if the data expands.
	 * end() in the finally block frees the native zlib state, even when setLevel rejects an
	 * out-of-range level by throwing.
	 */
	public static byte[] deflate(final byte[] data, final int index, final int length, final int level) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
		Deflater compressor = new Deflater();

		try {
			compressor.setLevel(level);
			compressor.setInput(data, index, length);
			compressor.finish();

			final byte[] buf = new byte[1024];
			while (!compressor.finished()) {
				int count = compressor.deflate(buf);
				baos.write(buf, 0, count);
			}
		} finally {
			compressor.end();
		}
		
		return baos.toByteArray();
	}
	
	/**
	 * Reads the whole file at path into memory through readBytes. It holds the class lock, so it
	 * cannot interleave with writeFile or writeBytes.
	 */
	public static synchronized byte[] readFile(String path)
			throws IOException {
			return readBytes(new File(path));
	}


	/**
	 * Makes sure path exists as a regular file, creating missing parent directories through
	 * createFile, then overwrites it with bs. Returns false when the file cannot be created or bs
	 * is null. An existing directory at path also gives false: createFile reaches createNewFile,
	 * which reports false because the name already exists.
	 */
	public static synchronized boolean writeFile(String path, byte[] bs)
			throws IOException {
			
			if (!checkPathType(path, false))
			{
				if (!createFile(path))
					return false;
			}


			File file = new File(path);
			return writeBytes(file, bs);
	}
	
	
	/**
	 * Truncates and rewrites an existing regular file with bs, because the append flag is false. A
	 * null file, a missing file, a directory or null bytes all return false and nothing is
	 * created, so writeFile has to create the file first.
	 */
	public static synchronized boolean writeBytes(File file, byte[] bs)
			throws IOException {
			if (file == null || !file.exists() || !file.isFile())
				return false;
			if (bs == null)
				return false;
			else {
				ByteArrayInputStream bais = new ByteArrayInputStream(bs);
				FileOutputStream out = new FileOutputStream(file, false);
				byte[] tmpbs = new byte[bs.length];
				bais.read(tmpbs, 0, tmpbs.length);
				out.write(tmpbs, 0, bs.length);
				out.flush();
				out.close();

				return true;
			}
	}
	
	/**
	 * Private preference file holding the appId and channel that saveAppInfo writes and that
	 * getSavedAppId and getChannel read.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("CCPushConfig", Context.MODE_PRIVATE);
	}
	
	/**
	 * Queues the task on the shared single-thread executor; it runs after every task submitted
	 * before it.
	 */
	public static void runOnWorker(Runnable task) {
		getExecutor().execute(task);
	}

	/**
	 * True only if path exists and its kind matches: a directory when isServerPath is true, and
	 * anything that is not a directory otherwise. A missing path gives false in both modes, which
	 * createFile and createDirs take as the cue to create it.
	 */
	public static boolean checkPathType(String path, boolean isServerPath) {
			boolean ret = false;
			File dst = new File(path);
			if (dst.exists()) {
				if (isServerPath)
					ret = dst.isDirectory();
				else
					ret = !dst.isDirectory();
			}

			return ret;
	}

	/**
	 * Creates fileName and any missing parent directories. The name must contain a '/': "data.bin"
	 * fails because there is no directory part, while "/sdcard/a/b.txt" makes "/sdcard/a" through
	 * createDirs and then the file. An existing regular file returns true at once.
	 */
	public static boolean createFile(String fileName) throws IOException {
			if (checkPathType(fileName, false)) {
				return true;
			}

			int separatorPos = fileName.lastIndexOf("/");
			if (separatorPos == -1) {
				CCLog.d("faild make file 1");
				return false;
			}
			String dirPath = fileName.substring(0, separatorPos);
			if (false == createDirs(dirPath)) {
				CCLog.d("faild make file 2 " + dirPath);
				return false;
			}
			File f = new File(fileName);
			if (!f.exists() || !f.isFile()) {
				CCLog.d("make new file " + fileName);
				return f.createNewFile();
			}

			return true;
	}

	/**
	 * Recursively creates dc and its missing ancestors, logging which step failed. Trailing
	 * slashes are trimmed first, so "/a/b/" is checked as "/a/b"; the length guard keeps a lone
	 * "/" intact. Recursion stops at the first ancestor that already exists: for "/a/b/c" with
	 * "/a" present it makes "/a/b" and then "/a/b/c". A relative name without a slash that does
	 * not exist returns false.
	 */
	public static boolean createDirs(String dc) {
			while (dc.endsWith("/") && dc.length() > 1) {
				dc = dc.substring(0, dc.length() - 1);
			}

			if (checkPathType(dc, true)) {
				return true;
			}

			int separatorPos = dc.lastIndexOf("/");
			if (separatorPos == -1) {
				CCLog.d("failed to make dir 1 " + dc);
				return false;
			}
			String parentPath = dc.substring(0, separatorPos);
			if (!createDirs(parentPath)) {
				CCLog.d("failed to make dir 2 " + parentPath);
				return false;
			}

			File f = new File(dc);
			boolean ret = f.mkdir();
			if (!ret)
				CCLog.d("failed to make dir 3 " + dc);

			return ret;
	}

	/**
	 * Deletes a file, or a directory only when it is empty; a non-empty directory returns false
	 * and its contents are not touched. A missing path is not a directory, so delete() is tried
	 * and returns false.
	 */
	public static boolean deleteFile(String path) {
			File file = new File(path);
			if (!file.isDirectory()) {
				return file.delete();
			}
			if (file.list().length > 0) {
				return false;
			}
			return file.delete();
	}
	
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Depth-first walk that appends the absolute path of each non-directory under dir to files; a
	 * plain file passed as dir is added itself. A directory whose listing comes back null is
	 * skipped without error, and the list is appended to, never cleared.
	 */
	public static void collectFiles(File dir, List<String> files) {
		if (dir.isDirectory()) {
			File[] ls = dir.listFiles();
			if (null == ls)
				return;

			for (int i = 0; i < ls.length; i++) {
				File file = ls[i];
				collectFiles(file, files);
			}
		} else {
			files.add(dir.getAbsolutePath());
		}
	}
	
	/**
	 * Reads the file to its end in 1000-byte chunks and returns the bytes; read returning -1 ends
	 * the loop. A null file throws NullPointerException with a message instead of failing inside
	 * FileInputStream.
	 */
	public static synchronized byte[] readBytes(File file) throws IOException {
		if (null == file)
			throw new NullPointerException("failed to read file with null fp pointer");

		InputStream is = new FileInputStream(file);

		byte[] buffer = new byte[1000];
		BufferedInputStream bis = new BufferedInputStream(is, buffer.length);
		int size;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		while (true) {
			size = bis.read(buffer, 0, buffer.length);

			if (size >= 0)
				baos.write(buffer, 0, size);
			else
				break;
		}

		bis.close();
		return baos.toByteArray();
	}
	/**
	 * Stops the current transfer, resets the socket and timers through initCore, then closes the
	 * database helper. Unlike startPush it arms no status alarm.
	 */
	public static void initSdk() {
		CCConnection.stopTrans();
		initCore();
		DatabaseHelper.closeInstance();
	}

	/**
	 * Performs the same reset as initSdk but does not close the database helper, and then arms
	 * timer task 1 through reportStatus.
	 */
	public static void startPush() {
		CCConnection.stopTrans();
		initCore();
		reportStatus(1);
	}
	/**
	 * Marks the socket as disconnected and asks the timer manager to cancel its tasks, so alarms
	 * scheduled before the restart are dropped before new ones are set.
	 */
	private static void initCore() {
		CCPushService.onSocketDisconnect();
		TimerManager.getInstance(CCPushService.appContext).cancelAllTasks();
	}

	/**
	 * Queues a type-8 request with the dispatcher, guarded by the network monitor's type check.
	 */
	public static void checkConnection() {
		if (NetworkMonitor.getInstance().getNetworkType() != "none") {
			PushDispatcher.dispatch(new PushRequest(8));
		}
	}
	
	/**
	 * URL-encodes each key and each String value as UTF-8 before storing them, so the value "a b"
	 * is stored as "a+b"; non-String values are stored unencoded under the encoded key. An entry
	 * that fails is logged and skipped, and the remaining entries are still added.
	 */
	public static synchronized JSONObject toJsonObject(Map<String, Object> properties) {
		JSONObject obj = new JSONObject();

		Iterator<Map.Entry<String, Object>> it = properties.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			try {
				if (value instanceof String) {
					obj.put(URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(
							(String) value, "UTF-8"));
				} else
					obj.put(URLEncoder.encode(key, "UTF-8"), value);
			} catch (Exception e) {
				CCLog.e("mapToJsonObj error, " + e.getMessage());
			}
		}
		return obj;
	}
	
	/**
	 * Unlike toJsonObject, keys and values are stored unencoded. A null or empty map returns "{}"
	 * without building an object.
	 */
	public static String toJsonString(Map<String, Object> properties) {
		if (null == properties || properties.size() == 0)
			return "{}";
		JSONObject obj = new JSONObject();
		for (String key : properties.keySet()) {
			try {
				obj.put(key, properties.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj.toString();
	}
	
	
	/**
	 * commit() writes synchronously, so getAppId and getChannel called right afterwards read the
	 * new values.
	 */
	public static void saveAppInfo(Context appContext, String appId, String channel) {
		SharedPreferences.Editor editor = getPreferences(appContext).edit();
		editor.putString("appId", appId);
		editor.putString("channel", channel);
		editor.commit();
	}

	/**
	 * 准备推送缓存目录
	 */
	public static void initialize(Context context) {
		CacheManager.getCacheRoot(context);
	}

	/**
	 * Central handler for packets from the server, switched on message id. Push packets (611 or
	 * 1006) are acknowledged, deduplicated and delivered. 1001 completes the handshake and starts
	 * app registration, 1002 refreshes the heartbeat strategy, and 1003 advances the registration
	 * queue or relays a state reply. 1004, 1005 and 1007 relay the reply and drop the cached
	 * request with the same sequence number. Unknown ids are ignored. CCPushService.appContext
	 * must already be set, since each handled id uses it.
	 */
	public static void handlePackage(PushMessage pack) {
		HeartBeatStrategy strategy = null;
		if (pack == null) {
			Logger.error("CCPackageHandler.handle() pack==null");
		} else {
			switch (pack.getMsgId()) {
			case 611:
			case 1006: {
				Logger.debug("message push");
				String body = pack.getBody();
				// Both 611 and 1006 are parsed as 1006. That yields an ImMessage when
				// msg.content.im is a non-empty object, a PushNotification otherwise, and null on
				// bad JSON, and the instanceof checks below pick the branch.
				Object result = parseResponse(1006, body);
				if (result instanceof PushNotification) {
					PushNotification pushMsg = (PushNotification) result;
					int requestId = pack.getSeq();
					if (pushMsg != null) {
						Logger.debug("send feedback push msg request.");
						// The acknowledgement goes out only on a connected, registered socket.
						// Without one, the push is still delivered locally but not confirmed to
						// the server.
						if (CCExecute.connected && CCExecute.registered) {
							FeedbackResponse feedback = new FeedbackResponse();
							feedback.setAppId(pushMsg.getAppId());
							feedback.setContext(pushMsg.getContext());
							feedback.setMsgId(pushMsg.getMsgId());
							feedback.setRetCode(0);
							feedback.setRetMsg("success.");
							// The acknowledgement body is built as command 1006, given the
							// incoming packet's sequence number, and handed to the dispatcher as a
							// type-7 request.
							PushMessage feedbackPack = new PushMessage(1006, generateRequest(1006, feedback));
							feedbackPack.setSeq(requestId);
							PushDispatcher.dispatch(new PushRequest(7, 0, 0, feedbackPack));
						}
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("appId", pushMsg.getAppId());
						map.put("msgId", pushMsg.getMsgId());
						reportEvent("cc_push_receive_push", map, true);
						Context context = CCPushService.appContext;
						String feedbackMsgId = pushMsg.getMsgId();
						// Stores a receive record keyed by msgId for later feedback upload;
						// handleNotificationClick looks up this same record to add click
						// information.
						if (!TextUtils.isEmpty(feedbackMsgId)) {
							Logger.info("MJPushFeedback.onReceiveNotificationEvent msgId is : " + feedbackMsgId);
							String receiveJson = PushPayload.buildReportJson(context, feedbackMsgId);
							FeedbackStore.getInstance(context).saveFeedback(feedbackMsgId, receiveJson);
						} else {
							TellerioLogger.warn("MJPushFeedback.onReceiveNotificationEvent msgId is empty");
						}
						String receivedMsgId = pushMsg.getMsgId();
						// The set is created on first use. The acknowledgement above is sent
						// before this check, so a redelivered push is confirmed again, but it
						// stops here after the repeat event and is shown only once.
						if (CacheManager.receivedMsgIds == null) {
							CacheManager.receivedMsgIds = new HashSet<String>();
						}
						if (CacheManager.receivedMsgIds.contains(receivedMsgId)) {
							reportEvent("cc_push_repeated_msgid", map, true);
							Logger.debug("CCPackageHandler receive repeated push msg.");
							break;
						}
						CacheManager.receivedMsgIds.add(receivedMsgId);
						// Debug pushes are recorded and reported but never shown or forwarded.
						// parseResponse sets the debug flag only when options.debug.flag is
						// "silent".
						if (pushMsg.isDebug()) {
							reportEvent("cc_push_receive_debug_push", map, true);
							Logger.debug("CCPackageHandler receive debug push msg.");
							break;
						}
						// A push that names a target package is handled locally by
						// handlePushMessage. One without a package goes out as a MESSAGE_V2
						// broadcast with no target, which only apps holding MESSAGE_PERMISSION
						// receive.
						if (!TextUtils.isEmpty(pushMsg.getPkg())) {
							handlePushMessage(CCPushService.appContext, pushMsg, 1006, body, true);
							break;
						}
						sendPushBroadcast(CCPushService.appContext, "com.cocos.push.service.action.MESSAGE_V2", 2, 0, 1006, body, null);
					}
					break;
				}
				// IM messages follow the same acknowledge-then-deduplicate order. Their
				// acknowledgement body is built as command 611, which adds msg.type = 2, but it is
				// still sent in a 1006 packet, and they raise no analytics events.
				if (result instanceof ImMessage) {
					ImMessage imMsg = (ImMessage) result;
					int requestId = pack.getSeq();
					if (imMsg != null) {
						if (CCExecute.connected && CCExecute.registered) {
							FeedbackResponse feedback = new FeedbackResponse();
							feedback.setAppId(imMsg.getAppId());
							feedback.setMsgId(imMsg.getMsgId());
							feedback.setContext(imMsg.getContext());
							feedback.setRetCode(0);
							feedback.setRetMsg("success.");
							String feedbackBody = generateRequest(611, feedback);
							PushMessage feedbackPack = new PushMessage(1006, feedbackBody);
							feedbackPack.setSeq(requestId);
							PushDispatcher.dispatch(new PushRequest(7, 0, 0, feedbackPack));
						}
						String receivedMsgId = imMsg.getMsgId();
						if (CacheManager.receivedMsgIds == null) {
							CacheManager.receivedMsgIds = new HashSet<String>();
						}
						if (CacheManager.receivedMsgIds.contains(receivedMsgId)) {
							Logger.debug("CCPackageHandler receive repeated im msg.");
							break;
						}
						CacheManager.receivedMsgIds.add(receivedMsgId);
						String pkg = imMsg.getPkg();
						// IM content is delivered only to the package it names; an IM without a
						// package is acknowledged and recorded in the dedup set, then dropped.
						if (!TextUtils.isEmpty(pkg)) {
							sendPushBroadcast(CCPushService.appContext, "com.cocos.push.service.action.MESSAGE", 2, 0, 611, body, pkg);
						}
					}
					break;
				}
				// Reached when parseResponse returned null, which happens on unparseable JSON.
				Logger.error("receive push msg. ret=null");
				break;
			}
			case 1001: {
				Logger.debug("message init");
				// A null result or a missing ret_code, which parseResponse sets to -1, goes to the
				// init-failed path below.
				InitResponse initResponse = (InitResponse) parseResponse(1001, pack.getBody());
				if (initResponse != null && initResponse.getRetCode() == 0) {
					// Success resets the reconnect state: the server list is cleared, retryRound
					// returns to 0 and the connection timeout restarts.
					CCExecute.registered = true;
					if (CCExecute.serverList != null) {
						CCExecute.serverList.clear();
					}
					CCExecute.retryRound = 0;
					ConnectionTimer.resetTimeout(CCPushService.appContext);
					if (initResponse != null) {
						// Strategy fields default to 0 when the reply has no strategy object, so
						// an init reply carrying only ret_code 0 saves interval, timeout and
						// retrys of 0.
						strategy = new HeartBeatStrategy();
						strategy.setInterval(initResponse.getInterval());
						strategy.setTimeout(initResponse.getTimeout());
						strategy.setRetrys(initResponse.getRetrys());
					}
					CacheManager.saveHeartBeatStrategy(CCPushService.appContext, strategy);
					// Registration must follow the registered flag, because doAppRegister checks
					// it. Status alarm 2 is armed after the first register request has been
					// queued.
					doAppRegister(CCPushService.appContext);
					reportStatus(2);
					break;
				}
				Logger.info("Cocos Push SDK init failed!");
				// A nonzero or missing ret_code arms status alarm 4 and leaves registered
				// unchanged.
				reportStatus(4);
				break;
			}
			case 1002: {
				Logger.debug("message heart beat");
				// Any reply that parses restarts the timeout whatever its ret_code, because
				// parseResponse reads that code without storing it.
				HeartbeatResponse heartbeatResponse = (HeartbeatResponse) parseResponse(1002, pack.getBody());
				if (heartbeatResponse != null) {
					ConnectionTimer.resetTimeout(CCPushService.appContext);
					if (heartbeatResponse != null) {
						strategy = new HeartBeatStrategy();
						strategy.setInterval(heartbeatResponse.getInterval());
						strategy.setTimeout(heartbeatResponse.getTimeout());
						strategy.setRetrys(heartbeatResponse.getRetrys());
					}
					CacheManager.saveHeartBeatStrategy(CCPushService.appContext, strategy);
				}
				break;
			}
			case 1003: {
				Logger.debug("message set app state");
				AppStateResponse appStateResponse = (AppStateResponse) parseResponse(1003, pack.getBody());
				if (appStateResponse != null) {
					// Register replies drive the registration queue; a reply with any other action
					// is a client state change that is relayed to its package.
					if ("register".equals(appStateResponse.getAction())) {
						if (appStateResponse.getRetCode() == 0) {
							// On success the task for this appId moves from the pending queue to
							// the saved successes, and the next pending task, if any, is sent. For
							// example, with tasks for apps A and B queued, A's success sends B's
							// request, and B's success sets initialized and starts sending cached
							// packages.
							AppRegisterInfo app = CacheManager.readOneAppRegisterTaskById(CCPushService.appContext, appStateResponse.getAppId());
							CacheManager.saveOneSuccessAppRegister(CCPushService.appContext, app);
							CacheManager.removeOneAppRegisterTask(CCPushService.appContext, appStateResponse.getAppId());
							if (CacheManager.readOneAppRegisterTask(CCPushService.appContext) != null) {
								doAppRegister(CCPushService.appContext);
								break;
							}
							Logger.info("Cocos Push SDK init Success!");
							CCExecute.initialized = true;
							CCPushService.sendNextCachePackage();
							break;
						}
						// A failed register reply does not remove its task; doAppRegister sends
						// whatever task the queue returns next, so the failed one can be sent
						// again.
						if (CacheManager.readOneAppRegisterTask(CCPushService.appContext) != null) {
							doAppRegister(CCPushService.appContext);
						}
						break;
					}
					// Relays the reply to the package it names, drops the cached request with this
					// sequence number, then sends the next cached package.
					AppStateResponse stateResponse = (AppStateResponse) parseResponse(1003, pack.getBody());
					sendPushBroadcast(CCPushService.appContext, "com.cocos.push.service.action.RECEIVE", 2, 0, pack.getMsgId(), pack.getBody(), stateResponse.getPkg());
					CCPushService.removeCachePackage(pack.getSeq());
					CCPushService.sendNextCachePackage();
				}
				break;
			}
			case 1004: {
				Logger.debug("message set tags");
				TagsResponse tagsResponse = (TagsResponse) parseResponse(1004, pack.getBody());
				// Tag replies, like the alias replies of 1005, go only to the package named in the
				// reply. The cached request is removed by sequence number before the next one is
				// sent.
				sendPushBroadcast(CCPushService.appContext, "com.cocos.push.service.action.RECEIVE", 2, 0, pack.getMsgId(), pack.getBody(), tagsResponse.getPkg());
				CCPushService.removeCachePackage(pack.getSeq());
				CCPushService.sendNextCachePackage();
				break;
			}
			case 1005: {
				Logger.debug("message set account");
				AliasResponse aliasResponse = (AliasResponse) parseResponse(1005, pack.getBody());
				sendPushBroadcast(CCPushService.appContext, "com.cocos.push.service.action.RECEIVE", 2, 0, pack.getMsgId(), pack.getBody(), aliasResponse.getPkg());
				CCPushService.removeCachePackage(pack.getSeq());
				CCPushService.sendNextCachePackage();
				break;
			}
			case 1007:
				// Feedback replies are broadcast with msg_id 610 and no target package, so only
				// MESSAGE_PERMISSION holders receive them. Unlike 1004 and 1005, no next cached
				// package is sent here.
				if ((FeedbackResponse) parseResponse(1007, pack.getBody()) != null) {
					sendPushBroadcast(CCPushService.appContext, "com.cocos.push.service.action.RECEIVE", 2, 0, 610, pack.getBody(), null);
					CCPushService.removeCachePackage(pack.getSeq());
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Arms the timer manager's alarm for the given task number. Within this class, startPush
	 * passes 1, init success 2, a failed doAppRegister precondition 3 and init failure 4.
	 */
	public static void reportStatus(int timerTask) {
		TimerManager.getInstance(CCPushService.appContext).setTaskAlarm(timerTask);
	}

	/**
	 * Sends one pending app-register task as a 1003 request when the network check passes and the
	 * socket is connected and registered. The reply comes back through handlePackage case 1003,
	 * which calls here again for the next task. When no register task remains, initialization is
	 * declared complete and cached packages are released. If the preconditions fail, only status
	 * alarm 3 is armed and nothing is sent.
	 */
	public static void doAppRegister(Context context) {
		Logger.debug("send app register request.");
		if (NetworkMonitor.getInstance().getNetworkType() != "none" && CCExecute.connected && CCExecute.registered) {
			AppRegisterInfo app = CacheManager.readOneAppRegisterTask(context);
			// A task whose action is not "register" ends the chain in the same way as an empty
			// queue.
			if (app != null && "register".equals(app.getAction())) {
				PushMessage registerPack = new PushMessage(1003, generateRequest(1003, app));
				PushDispatcher.dispatch(new PushRequest(7, 0, 0, registerPack));
			} else {
				Logger.info("cocos push init succeed!");
				CCExecute.initialized = true;
				CCPushService.sendNextCachePackage();
			}
		} else {
			reportStatus(3);
		}
	}

	/**
	 * Forwards the event and its map to the analytics sink with an empty label; the sink's last
	 * argument is always true, whatever immediately holds.
	 */
	public static void reportEvent(String eventId, Map<String, Object> map, boolean immediately) {
		CocoAnalyse.getEventSink().trackEventWithParams(eventId, "", map, true);
	}

	/**
	 * True only when an active network exists and reports itself available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable())
			return true;
		else
			return false;
	}

	/**
	 * Sends the body in package_body together with flag, error code and msg_id. With a target pkg
	 * the intent is limited to that app and needs no permission. Without one it reaches every
	 * receiver for the action, but only apps holding MESSAGE_PERMISSION.
	 */
	public static void sendPushBroadcast(Context context, String action,
			int sendFlag, int errorCode, int msgId, String bodyPackage,
			String pkg) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("send_flag", sendFlag);
		intent.putExtra("error_code", errorCode);
		intent.putExtra("msg_id", msgId);
		intent.putExtra("package_body", bodyPackage);
		if (pkg != null) intent.setPackage(pkg);
		context.sendBroadcast(intent, pkg != null ? null : MESSAGE_PERMISSION);
	}

	/**
	 * Unlike sendPushBroadcast, send_flag is always 1 and msg_id always 602 whatever is passed in,
	 * the package is always set, the operate type is added as an extra, and no permission is
	 * required.
	 */
	public static void sendSilentTimeBroadcast(Context context, String action,
			int sendFlag, int errorCode, int msgId, String bodyPackage,
			String pkg, int operateType) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("send_flag", 1);
		intent.putExtra("error_code", errorCode);
		intent.putExtra("msg_id", 602);
		intent.putExtra("package_body", bodyPackage);
		intent.putExtra("silentTimeOperateType", operateType);
		intent.setPackage(pkg);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Rebuilds a push body from a PushNotification, keeping only appid, pkg, msgid and appmsg,
	 * while context, title and msg are set to empty strings; cmdId is not used. A
	 * non-PushNotification argument fails the cast on the first line, which is caught, so the
	 * result is "{}".
	 */
	public static String generateResponse(int cmdId, Object pkg) {
		JSONObject jsonBody = new JSONObject();
		try {
			PushNotification cccPush = (PushNotification) pkg;
			jsonBody.put("appid", cccPush.getAppId());
			jsonBody.put("pkg", cccPush.getPkg());
			jsonBody.put("context", "");
			JSONObject msgJson = new JSONObject();
			msgJson.put("msgid", cccPush.getMsgId());
			JSONObject smsJson = new JSONObject();
			smsJson.put("title", "");
			smsJson.put("msg", "");
			smsJson.put("appmsg", cccPush.getAppMsg());
			msgJson.put("content", smsJson);
			jsonBody.put("msg", msgJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonBody.toString();
	}

	/**
	 * Serializes an outgoing command object to JSON by cmdId. The caller must pass the type that
	 * the case casts to; a mismatch throws ClassCastException, which is caught, and the result is
	 * whatever was written so far. Unknown ids return "{}".
	 */
	public static String generateRequest(int cmdId, Object requestCmd) {
		JSONObject jsonPack = new JSONObject();
		try {
			switch (cmdId) {
			case 1003: {
				AppRegisterInfo app = (AppRegisterInfo) requestCmd;
				jsonPack.put("appid", app.getAppId());
				jsonPack.put("pkg", app.getPkg());
				jsonPack.put("gamever", app.getGamever());
				jsonPack.put("channel", app.getChannel());
				jsonPack.put("action", app.getAction());
			}
				break;
			case 1001: {
				DeviceInfo cccDeviceInfo = (DeviceInfo) requestCmd;
				jsonPack.put("ckid", cccDeviceInfo.getCkid());
				jsonPack.put("dvid", cccDeviceInfo.getDvid());
				jsonPack.put("ver", cccDeviceInfo.getVer());
			}
				break;
			case 2002: {
				DeviceDetail detailInfo = (DeviceDetail) requestCmd;
				jsonPack.put("ckid", detailInfo.getCkid());
				jsonPack.put("dvid", detailInfo.getDvid());
				jsonPack.put("ver", detailInfo.getVer());
				jsonPack.put("osv", detailInfo.getOsv());
				jsonPack.put("dt", detailInfo.getDt());
				jsonPack.put("dtn", detailInfo.getDtn());
				jsonPack.put("sr", detailInfo.getSr());
				jsonPack.put("cc", detailInfo.getCc());
				jsonPack.put("lang", detailInfo.getLang());
				jsonPack.put("mac", detailInfo.getMac());
				jsonPack.put("imei", detailInfo.getImei());
				jsonPack.put("imsi", detailInfo.getImsi());
				jsonPack.put("brand", detailInfo.getBrand());
				jsonPack.put("sim", detailInfo.getSim());

				jsonPack.put("net", detailInfo.getNet());
				jsonPack.put("adid", detailInfo.getAdid());
				jsonPack.put("platform", detailInfo.getPlatform());
				jsonPack.put("device_model", detailInfo.getDeviceModel());
				// An empty or missing app list is written with put(..., null), which in org.json
				// removes the key, so "applist" is left out rather than sent as an empty array.
				List<AppEntry> listupget = detailInfo.getAppList();

				if (listupget != null && listupget.size() > 0) {
					JSONArray jarry = new JSONArray();
					for (int i = 0; i < listupget.size(); i++) {
						AppEntry change = listupget.get(i);
						JSONObject jobj = new JSONObject();
						jobj.put("appid", change.getAppId());
						jobj.put("gamever", change.getGamever());
						jobj.put("channel", change.getChannel());
						jobj.put("pkg", change.getPkg());
						jarry.put(jobj);
					}
					jsonPack.put("applist", jarry);
				} else {
					jsonPack.put("applist", null);
				}
			}
				break;
			case 1006:
			case 611: {
				FeedbackResponse cccFeedback = (FeedbackResponse) requestCmd;
				jsonPack.put("ret_code", cccFeedback.getRetCode());
				jsonPack.put("ret_msg", cccFeedback.getRetMsg());
				jsonPack.put("appid", cccFeedback.getAppId());
				jsonPack.put("context", cccFeedback.getContext());
				JSONObject msgJson = new JSONObject();
				msgJson.put("msgid", cccFeedback.getMsgId());
				// Only IM acknowledgements (611) carry msg.type = 2; push acknowledgements (1006)
				// have msgid alone.
				if (cmdId == 611) {
					msgJson.put("type", 2);
				}
				jsonPack.put("msg", msgJson);
			}
				break;
			case 1007: {
				PushPayload pack = (PushPayload) requestCmd;
				JSONArray jArr = pack.getReceivers();
				// A payload with no receivers returns "{}", because this break runs before any
				// field is written.
				if (jArr == null || jArr.length() == 0)
					break;
				jsonPack.put("dvid", pack.getDeviceId());
				jsonPack.put("context", pack.getCustomParams());
				jsonPack.put("appid", pack.getAppId());
				jsonPack.put("package", pack.getPackageName());
				jsonPack.put("platform", pack.getPlatform());
				// Message type and receiver type go on the wire as their enum index values, which
				// fromJson turns back into enums with fromIndex.
				jsonPack.put("msg_type", pack.getType().getIndex());
				jsonPack.put("msg_content", pack.getContent());
				jsonPack.put("msg_extra", pack.getRemark());
				jsonPack.put("sender", pack.getSender());
				jsonPack.put("receiver_type", pack.getChannel().getIndex());
				jsonPack.put("receiver_target", jArr);
				jsonPack.put("reserve", pack.getParams().toString());
			}
				break;
			case 1004: {
				TagRequest tagRequest = (TagRequest) requestCmd;
				jsonPack.put("appid", tagRequest.getAppId());
				jsonPack.put("cmd", tagRequest.getCmd());
				jsonPack.put("pkg", tagRequest.getPkg());
				List<String> listTags = tagRequest.getTags();

				if (listTags != null && listTags.size() > 0) {
					JSONArray jarry = new JSONArray();
					for (String tag : listTags) {
						jarry.put(tag);
					}
					jsonPack.put("tags", jarry);
				} else {
					// As with applist, a missing or empty tag list removes the "tags" key instead
					// of sending an empty array.
					jsonPack.put("tags", null);
				}
			}
				break;
			case 1005: {
				KeyValue map = (KeyValue) requestCmd;
				// The KeyValue fields are reused: key carries the appId and label carries the
				// package. A null alias is sent as an empty string, so "alias" is always present.
				jsonPack.put("appid", map.getKey());
				jsonPack.put("pkg", map.getLabel());
				String alias = map.getValue();
				jsonPack.put("alias", alias == null ? "" : alias);
			}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonPack.toString();
	}

	/**
	 * Parses a reply body into the model type for cmdId. Returns null when the body is not valid
	 * JSON, the id is unknown, or an uncaught read fails. Cases 1001, 611/1006 and 1007 tolerate
	 * bad fields and still return an object, partly filled if needed. The other cases read with
	 * getInt, getJSONObject or getJSONArray, so a field of the wrong type makes the whole result
	 * null.
	 */
	public static Object parseResponse(int cmdId, String strJson) {
		JSONObject jsonBody;
		Object obj = null;
		try {
			jsonBody = new JSONObject(strJson);
			switch (cmdId) {
			case 1001: {
				// ret_code defaults to -1, so a reply without it is treated as an init failure in
				// handlePackage.
				int retCode = -1;
				InitResponse initResponse = new InitResponse();
				obj = initResponse;
				try {
					if (jsonBody.has("ret_code"))
					    retCode = jsonBody.getInt("ret_code");
					initResponse.setRetCode(retCode);
					if (jsonBody.has("ret_msg"))
						jsonBody.getString("ret_msg");

					if (jsonBody.has("strategy")) {
						JSONObject jStrategy = jsonBody.getJSONObject("strategy");
						initResponse.setInterval(jStrategy.has("interval") ? jStrategy.getInt("interval") : 0);
						initResponse.setTimeout(jStrategy.has("timeout") ? jStrategy.getInt("timeout") : 0);
						initResponse.setRetrys(jStrategy.has("retrys") ? jStrategy.getInt("retrys") : 0);
					} 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return obj;
			case 611:
			case 1006: {
				String appId = jsonBody.optString("appid", "");
				String context = jsonBody.optString("context", "");
				String pkg = jsonBody.optString("pkg", "");
				// Example: {"appid":"a","msg":{"msgid":"m1","content":{"msg":"hello"}}} gives a
				// PushNotification with msgId "m1" and text "hello". If content also holds a
				// non-empty "im" object, an ImMessage is returned instead and the title and msg
				// fields are ignored.
				String sipMsgId = "";
				PushNotification pushMsg = new PushNotification();
				obj = pushMsg;
				JSONObject jsonMsg = jsonBody.optJSONObject("msg");
				if (jsonMsg != null) {
					sipMsgId = jsonMsg.optString("msgid", "");
					JSONObject jsonContent = jsonMsg.optJSONObject("content");
					if (jsonContent != null) {
						JSONObject jsonIm = jsonContent.optJSONObject("im");
						if (jsonIm != null && jsonIm.length() > 0) {
							ImMessage msg = new ImMessage();
							obj = msg;
							msg.setAppId(appId);
							msg.setPkg(pkg);
							msg.setContext(context);
							msg.setMsgId(sipMsgId);
							CommMethod pushMessage = fromJson(jsonIm);
							msg.setImContent(pushMessage);
							return msg;
						}
						pushMsg.setTitle(jsonContent.optString("title", ""));
						pushMsg.setMsg(jsonContent.optString("msg", ""));
						pushMsg.setAppMsg(jsonContent.optString("appmsg", ""));
					}
				}
				pushMsg.setAppId(appId);
				pushMsg.setPkg(pkg);
				pushMsg.setContext(context);
				pushMsg.setMsgId(sipMsgId);

				// These defaults hold when options is absent or not valid JSON: no custom alert,
				// and the notification can be deleted.
				pushMsg.setCustomAlert(false);
				pushMsg.setAlertDelete(true);
				// options is read with optString and parsed again, so it works whether it arrives
				// as a nested object or as a string containing JSON.
				String options = jsonBody.optString("options", "");
				if (!TextUtils.isEmpty(options)) {
					JSONObject jsonOptions = null;
					try {
						jsonOptions = new JSONObject(options);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonOptions != null) {
						JSONObject jsonDebug = jsonOptions.optJSONObject("debug");
						// A debug block ends parsing at once, so icon, click, alert and params are
						// never read; debug is true only when flag is exactly "silent".
						if (jsonDebug != null) {
							pushMsg.setDebug(TextUtils.equals("silent",
									jsonDebug.optString("flag")));
							return obj;
						}
						String icon = jsonOptions.optString("icon", "");
						if (!TextUtils.isEmpty(icon)) {
							pushMsg.setIcon(icon);
						}
						JSONObject jsonClick = jsonOptions.optJSONObject("on_click");
						if (jsonClick != null) {
							String openApp = jsonClick.optString("open_app");
							if (!TextUtils.isEmpty(openApp)) {
								pushMsg.setOpenApp(openApp);
							}
							JSONObject jsonOpenUrl = jsonClick.optJSONObject("open_url");
							if (jsonOpenUrl != null) {
								pushMsg.setUrl(jsonOpenUrl.optString("url"));
								// confirm is true only for the exact string "yes"; any other value
								// or a missing key gives false.
								pushMsg.setConfirm(TextUtils.equals("yes", jsonOpenUrl.optString("confirm")));
							}
						}
						JSONObject jsonAlert = jsonOptions.optJSONObject("alert");
						// Any alert object turns on custom alert. sound and vibrate change only
						// when present and become true only for "yes", while delete stays true
						// unless it is exactly "no". Example: {"sound":"no","delete":"no"} gives
						// sound false, vibrate unchanged and delete false.
						if (jsonAlert != null) {
							pushMsg.setCustomAlert(true);
							String sound = jsonAlert.optString("sound");
							if (!TextUtils.isEmpty(sound)) {
								pushMsg.setSound(TextUtils.equals("yes", sound));
							}
							String vibrate = jsonAlert.optString("vibrate");
							if (!TextUtils.isEmpty(vibrate)) {
								pushMsg.setVibrate(TextUtils.equals("yes", vibrate));
							}
							String delete = jsonAlert.optString("delete");
							if (!TextUtils.isEmpty(delete)) {
								pushMsg.setAlertDelete(!TextUtils.equals("no", delete));
							}
						}
						pushMsg.setParams(jsonOptions.optJSONObject("params"));
					}
				}
				return obj;
			}
			case 2002: {
				DeviceDetailResponse ccDeviceDetail = new DeviceDetailResponse();
				obj = ccDeviceDetail;
				// Returns an unfilled DeviceDetailResponse. A non-numeric ret_code still makes
				// getInt throw, so the result is null.
				if (jsonBody.has("ret_code") && jsonBody.has("ret_msg")) {
					int resultCode = jsonBody.getInt("ret_code");
					String resultMsg = jsonBody.getString("ret_msg");
					}
				}
				return obj;
			case 1007: {
				// Every field is read with opt*, so missing values become 0 or "", and any valid
				// JSON yields a non-null object that passes handlePackage's null check.
				FeedbackResponse feedback = new FeedbackResponse();
				obj = feedback;
				feedback.setRetCode(jsonBody.optInt("ret_code"));
				feedback.setRetMsg(jsonBody.optString("ret_msg"));
				feedback.setAppId(jsonBody.optString("appid"));
				feedback.setContext(jsonBody.optString("context"));
				feedback.setMsgId(jsonBody.optString("msgid"));
			}
				return obj;
			case 1004: {
				TagsResponse tagsResponse = new TagsResponse();
				obj = tagsResponse;
				
				// A missing ret_code becomes -1. Missing or empty tag arrays are stored as null
				// rather than empty lists, so readers must null-check both lists.
				int retCode = jsonBody.has("ret_code") ? jsonBody.getInt("ret_code") : -1;
				tagsResponse.setRetCode(retCode);

				if (jsonBody.has("ret_msg")) {
					String retMsg = jsonBody.getString("ret_msg");
				}
				String appId = jsonBody.has("appid") ? jsonBody.getString("appid") : "";
				String cmd = jsonBody.has("cmd") ? jsonBody.getString("cmd") : "";
				tagsResponse.setCmd(cmd);
				String pkg = jsonBody.has("pkg") ? jsonBody.getString("pkg") : "";
				tagsResponse.setPkg(pkg);

				if (jsonBody.has("succeed_tags")) {
					JSONArray jSucceedTags = jsonBody
							.getJSONArray("succeed_tags");
					if (jSucceedTags != null && jSucceedTags.length() > 0) {
						List<String> succeedTags = new ArrayList<String>();
						for (int j = 0; j < jSucceedTags.length(); j++) {
							succeedTags.add(jSucceedTags.getString(j));
						}
						tagsResponse.setSucceedTags(succeedTags);
					} else {
						tagsResponse.setSucceedTags(null);
					}
				} else {
					tagsResponse.setSucceedTags(null);
				}
				if (jsonBody.has("failed_tags")) {
					JSONArray jFailedTags = jsonBody
							.getJSONArray("failed_tags");
					if (jFailedTags != null && jFailedTags.length() > 0) {
						List<String> failedTags = new ArrayList<String>();
						for (int i = 0; i < jFailedTags.length(); i++) {
							failedTags.add(jFailedTags.getString(i));
						}
						tagsResponse.setFailedTags(failedTags);
					} else {
						tagsResponse.setFailedTags(null);
					}
				} else {
					tagsResponse.setFailedTags(null);
				}
			}
				return obj;
			case 1005: {
				AliasResponse aliasResponse = new AliasResponse();
				obj = aliasResponse;
				// Same pattern as tags: ret_code defaults to -1, alias and pkg default to "", and
				// ret_msg is not stored.
				int retCode = jsonBody.has("ret_code") ? jsonBody.getInt("ret_code") : -1;
				aliasResponse.setRetCode(retCode);

				if (jsonBody.has("ret_msg")) {
					String retMsg = jsonBody.getString("ret_msg");
				}
				String appId = jsonBody.has("appid") ? jsonBody.getString("appid") : "";
				String alias = jsonBody.has("alias") ? jsonBody.getString("alias") : "";
				aliasResponse.setAlias(alias);
				String pkg = jsonBody.has("pkg") ? jsonBody.getString("pkg") : "";
				aliasResponse.setPkg(pkg);
			}
				return obj;
			case 1002: {
				HeartbeatResponse heartbeatResponse = new HeartbeatResponse();
				obj = heartbeatResponse;
				if (jsonBody.has("ret_code")) {
				    int retCode = jsonBody.getInt("ret_code");
				}
				if (jsonBody.has("ret_msg")) {
					String retMsg = jsonBody.getString("ret_msg");
				}

				// Only strategy values reach the response, each defaulting to 0 when missing.
				// Without a strategy object none of the setters run, and the object keeps its own
				// defaults.
				int interval, timeout, retrys = 0;
				if (jsonBody.has("strategy")) {
					JSONObject jStrategy = jsonBody.getJSONObject("strategy");
					interval = jStrategy.has("interval") ? jStrategy.getInt("interval") : 0;
					heartbeatResponse.setInterval(interval);
					timeout = jStrategy.has("timeout") ? jStrategy.getInt("timeout") : 0;
					heartbeatResponse.setTimeout(timeout);
					retrys = jStrategy.has("retrys") ? jStrategy.getInt("retrys") : 0;
					heartbeatResponse.setRetrys(retrys);
				}
			}
				return obj;
			case 1003: {
				AppStateResponse appStateResponse = new AppStateResponse();
				obj = appStateResponse;

				// action decides the handlePackage branch: "register" drives the registration
				// queue, and any other value, including the "" default, is relayed to pkg.
				int retCode = jsonBody.has("ret_code") ? jsonBody.getInt("ret_code") : -1;
				appStateResponse.setRetCode(retCode);

				if (jsonBody.has("ret_msg")) {
					String retMsg = jsonBody.getString("ret_msg");
				}
				String appId = jsonBody.has("appid") ? jsonBody.getString("appid") : "";
				appStateResponse.setAppId(appId);
				String pkg = jsonBody.has("pkg") ? jsonBody.getString("pkg") : "";
				appStateResponse.setPkg(pkg);
				String action = jsonBody.has("action") ? jsonBody.getString("action") : "";
				appStateResponse.setAction(action);
			}
				return obj;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Scans every running service for the old service class name and stops the first match by its
	 * component. Returns false only if an exception was thrown, so true also covers the case where
	 * nothing was running.
	 */
	public static boolean stopOldPushService(Context context) {
		boolean ret = true;
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serviceList = am
					.getRunningServices(Integer.MAX_VALUE);
			for (int i = 0; i < serviceList.size(); i++) {
				if (serviceList.get(i).service.getClassName().toString().equals(
						"com.valnetec.push.service.CCPushService")) {
					Intent stopIntent = new Intent("coco.push.service");
					stopIntent.setComponent(serviceList.get(i).service);
					context.stopService(stopIntent);

					Logger.debug("CCCommMethod.stopOldPushService() old push is running");
					break;
				}
			}
		} catch (Exception e) {
			ret = false;
		}

		Logger.debug("CCCommMethod.stopOldPushService() stopService ret=" + ret);
		return ret;
	}
	
	/**
	 * Builds the ckid from a chain of fallbacks, each tried only when the previous one gave null
	 * or empty: ANDROID_ID, the telephony device id, the Wi-Fi MAC, then Build.SERIAL on API 9 and
	 * later. Below API 9 it uses a random id kept in the "Joy" preferences. For example, on an API
	 * 8 device with none of these available, the first call generates "EMULATOR" plus 32 random
	 * characters, stores it, and later calls reuse it.
	 */
	@SuppressLint("NewApi")
	public static String getDeviceId(Context context) {
		String android_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (android_id == null || "".equals(android_id)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				if (tm != null)
					android_id = tm.getDeviceId();
			} catch (SecurityException e) {
				android_id = null;	// 无权限时改用下面的 MAC、序列号或随机 id
			}

			if (android_id == null || "".equals(android_id)) {
				WifiManager mWifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = mWifi.getConnectionInfo();
				android_id = wifiInfo.getMacAddress();

				if (android_id == null || "".equals(android_id)) {
					if (Build.VERSION.SDK_INT >= 9) {
						android_id = Build.SERIAL;
					} else {
						StringBuffer did_s = new StringBuffer();
						did_s.append("EMULATOR");
						SharedPreferences storageInfo = context
								.getSharedPreferences("Joy",
										Context.MODE_PRIVATE);
						android_id = storageInfo.getString("ckid", null);
						if (android_id == null || android_id.equals("")) {
							// The index is ((int) num) % 30 with num in [0, 100), so only the
							// first 30 characters of s can appear. The 8-character prefix plus 32
							// picks gives a 40-character id.
							String s = "1234567890abcdefghijklmnopqrstuvw";
							double num = 0;
							for (int i = 0; i < 32; i++) {
								num = Math.random() * 100;
								did_s.append(s.charAt((int) num % 30));
							}
							android_id = did_s.toString();
							SharedPreferences.Editor edit_cfg = storageInfo.edit();
							edit_cfg.putString("ckid", android_id);
							edit_cfg.commit();
						}
					}
				}
			}
		}

		return android_id;
	}

	public static String getDeviceIdentifier(Context context) {
		return CCUtil.getUid(context);
	}

	/**
	 * Returns "" only when the lookup throws; a null from Settings is returned as is.
	 */
	public static String getAndroidId(Context context) {
		String androidId = "";
			try {
				androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return androidId;
	}
	/**
	 * Payload for the 1001 init request in generateRequest: ckid from getDeviceId's fallback
	 * chain, dvid from getDeviceIdentifier, and a fixed version string.
	 */
	public static DeviceInfo buildDeviceInfo(Context context) {
		DeviceInfo info = new DeviceInfo();
		info.setCkid(getDeviceId(context));
		info.setDvid(getDeviceIdentifier(context));
		info.setVer("1.2.0");
		return info;
	}

	/**
	 * Compresses the whole array at the default level, and postZip uses it for request bodies.
	 * bytes is replaced only after the loop finishes, so if an exception occurs the original input
	 * is returned uncompressed.
	 */
	public static byte[] deflateBytes(byte[] bytes) {
		Deflater compresser = new Deflater();
		compresser.reset();
		compresser.setInput(bytes);
		compresser.finish();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);

		try {
			byte[] buf = new byte[1024];
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
			bytes = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		compresser.end();
		return bytes;
	}
	
	/**
	 * Returns the external storage root when it is mounted, otherwise the files directory of the
	 * analytics context. Both end in "/" so a file name can be appended directly; the fallback
	 * needs AnalyseContext.getContext() to be set.
	 */
	public static String getStoragePath() {
		String storagePath = "";
		if (CommMethod.isExternalStorageMounted()) {
			if (CommMethod.isExternalStorageMounted()) {
				File sdCardDir = Environment.getExternalStorageDirectory();// 获取SDCard目录
				storagePath = sdCardDir.getAbsolutePath() + "/";
			}
		} else {
			storagePath = AnalyseContext
					.getContext().getFilesDir()
					.getAbsolutePath()
					+ "/";
		}

		return storagePath;
	}

	/**
	 * Describes this app for a register task. appId and channel come from saved preferences and
	 * stay empty until saveAppInfo runs; package and version name come from the package manager.
	 */
	public static AppRegisterInfo buildAppListItem(Context context) {
		AppRegisterInfo change = new AppRegisterInfo();
		change.setAppId(getAppId(context));
		change.setPkg(getPackageName(context));
		change.setGamever(getVersionName(context));
		change.setChannel(getChannel(context));
		return change;
	}
	/**
	 * Returns "" for an empty pkg, for a package that is not installed, or when the label is not a
	 * String and the cast throws.
	 */
	public static String getAppLabel(Context context, String pkg) {
		String appLabel = "";
		if (!TextUtils.isEmpty(pkg)) {
			try {
				PackageManager pm = context.getApplicationContext()
						.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(pkg,
						PackageManager.GET_META_DATA);
				appLabel = (String) pm.getApplicationLabel(ai);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appLabel;
	}

	/**
	 * Returns null for an empty pkg, a missing package, or an icon that drawableToBitmap cannot
	 * render.
	 */
	public static Bitmap getAppIcon(Context context, String pkg) {
		Bitmap appBitmap = null;
		if (!TextUtils.isEmpty(pkg)) {
			try {
				PackageManager pm = context.getApplicationContext()
						.getPackageManager();
				Drawable appDrawable = pm.getApplicationIcon(pkg);
				appBitmap = drawableToBitmap(appDrawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appBitmap;
	}
	/**
	 * Draws the drawable into a new bitmap at its intrinsic size. Drawables without a positive
	 * intrinsic width or height, such as plain colour drawables that report -1, return null.
	 * Translucent drawables get ARGB_8888 and opaque ones the smaller RGB_565.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		try {
			if (drawable.getIntrinsicWidth() <= 0
					|| drawable.getIntrinsicHeight() <= 0) {
				return null;
			}
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;

	}
	
	/**
	 * Alias request payload for generateRequest(1005): key carries the appId and label the package
	 * name. The alias value is not set here, and generateRequest sends a null alias as "".
	 */
	public static KeyValue buildPackageInfo(Context context) {
		KeyValue info = new KeyValue();
		info.setKey(getAppId(context));
		info.setLabel(getPackageName(context));
		return info;
	}
	/**
	 * Returns the package of the first running service, among at most 1000 reported, whose class
	 * name equals className; null if none matches.
	 */
	public static String getRunningServicePackage(Context context, String className) {
		String pkg = null;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(1000);
		for (int i = 0; i < serviceInfos.size(); i++) {
			if (serviceInfos.get(i).service.getClassName().toString().equals(className)) {
				pkg = serviceInfos.get(i).service.getPackageName();
				break;
			}
		}
		return pkg;
	}

	/**
	 * Points the action at the package hosting a running CCPushService if there is one, otherwise
	 * at this app's own package.
	 */
	public static Intent getServiceIntent(Context context) {
		String action = "cocos.push.service";
		Intent connectIntent = new Intent(action);
		String pkg = CommMethod.getRunningServicePackage(context, "com.cocos.push.service.CCPushService");
		pkg = pkg == null ? context.getPackageName() : pkg;
		connectIntent.setPackage(pkg);
		return connectIntent;
	}
	
	/**
	 * Asks the package manager about the context's own package, so the result matches
	 * context.getPackageName(); "" if the lookup throws.
	 */
	public static String getPackageName(Context context) {
		String packageName = "";
		try {
			packageName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).packageName;
		} catch (Exception e) {
			e.printStackTrace();
			packageName = "";
		}
		return packageName;
	}
	
	/**
	 * Channel saved by saveAppInfo; "" when nothing was saved or the read fails.
	 */
	public static String getChannel(Context context) {
		String channel = "";
		try {
			channel = getPreferences(context).getString("channel", "");
		} catch (Exception e) {
			Logger.debug("CCCommMethod.getChannel null");
		}
		return channel;

	}
	
	/**
	 * Reads the "cocos_aid" manifest meta-data. String.valueOf is used because a numeric meta-data
	 * value comes back as an Integer rather than a String; "" when absent.
	 */
	public static String getAid(Context context) {
		String aid = "";
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				Object appId = applicationInfo.metaData.get("cocos_aid");
				if (appId != null) {
					aid = String.valueOf(appId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aid;
	}
	
	/**
	 * Same lookup as getAid, for the "cocos_cid" meta-data key.
	 */
	public static String getCid(Context context) {
		String cid = "";
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				Object channel = applicationInfo.metaData.get("cocos_cid");
				if (channel != null) {
					cid = String.valueOf(channel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cid;
	}
	
	
	/**
	 * Tag request payload: appId and package only. The caller fills in the command and tags before
	 * generateRequest(1004).
	 */
	public static TagRequest buildAppInfo(Context context) {
		TagRequest info = new TagRequest();
		info.setAppId(getAppId(context));
		info.setPkg(getPackageName(context));
		return info;
	}
	
	/**
	 * Wraps getSavedAppId so a failed preference read logs and returns "" instead of throwing.
	 */
	public static String getAppId(Context appContext) {
		String appId = "";
		try {
			appId = CommMethod.getSavedAppId(appContext);
		} catch (Exception e) {
			Logger.debug("CCCommMethod.getAppId null");
		}
		return appId;
	}
	
	public static String getSavedAppId(Context appContext) {
		return getPreferences(appContext).getString("appId", "");
	}
	
	/**
	 * versionName of this app, or "" if the lookup throws; a package without a versionName gives
	 * null.
	 */
	public static String getVersionName(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Returns "height,width" in pixels for the default display, e.g. "1920,1080" on a portrait
	 * 1080x1920 screen.
	 */
	public static String getScreenSize(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		return String.valueOf(metrics.heightPixels) + ","
				+ String.valueOf(metrics.widthPixels);
	}
	
	/**
	 * Resolves the launcher activity class name of pkg. A missing package, or one without a
	 * launcher activity (iterator().next() then throws), is caught and returns "".
	 */
	public static String getLauncherActivity(Context context, String pkg) {
		String launcherActivity = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);

			Intent intent = new Intent("android.intent.action.MAIN", null);
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setPackage(packageInfo.packageName);
			ResolveInfo resolveInfo = packageManager.queryIntentActivities(intent, 0).iterator().next();
			if (resolveInfo != null) {
				launcherActivity = resolveInfo.activityInfo.name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return launcherActivity;
	}
	

	/**
	 * A tag is valid when non-empty, at most 40 UTF-8 bytes, and made only of ASCII letters,
	 * digits, underscore and the CJK ranges in the pattern. CJK characters take 3 bytes each, so
	 * 13 Chinese characters (39 bytes) pass and 14 (42 bytes) fail.
	 */
	public static boolean isValidTag(String tag) {
		boolean valid = false;
		if (!TextUtils.isEmpty(tag)) {
			int length = 0;
			try {
				length = tag.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (length <= 40) {
				String regexStr = "^[a-zA-Z_0-9\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$";// 支持英文、数字、中文、下划线
				Pattern pattern = Pattern.compile(regexStr);
				Matcher matcher = pattern.matcher(tag);
				boolean eq = matcher.matches();
				valid = eq;
			}
		}
		return valid;
	}

	/**
	 * Same character rule as isValidTag with a 32-byte limit: 10 Chinese characters (30 bytes)
	 * pass, 11 (33 bytes) fail.
	 */
	public static boolean isValidAlias(String alias) {
		boolean valid = false;
		if (!TextUtils.isEmpty(alias)) {
			int length = 0;
			try {
				length = alias.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (length <= 32) {
				String regexStr = "^[a-zA-Z_0-9\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$";// 支持英文、数字、中文、下划线
				Pattern pattern = Pattern.compile(regexStr);
				Matcher matcher = pattern.matcher(alias);
				boolean eq = matcher.matches();
				valid = eq;
			}
		}
		return valid;
	}
	
	/**
	 * Checks size only: up to 512 UTF-8 bytes is valid, including the empty string. A null message
	 * throws NullPointerException, because getBytes runs before any check.
	 */
	public static boolean isValidMessage(String msg) {
		boolean valid = false;
		int length = 0;
		try {
			length = msg.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (length <= 512) {
			valid = true;
		}

		return valid;
	}

	/**
	 * Valid when time is later than now, the text is non-empty, and title and text are each at
	 * most 100 UTF-8 bytes; an empty title is allowed. A null title throws inside the block, and
	 * the outer catch turns that into false.
	 */
	public static boolean isValidTimeAndContent(long time, String notifyTitle,
			String notifyText) {
		boolean valid = false;
		try {
			Date dateNow = new Date();
			if (time > dateNow.getTime() && (!TextUtils.isEmpty(notifyText))) {
				int titleLength = 0;
				try {
					titleLength = notifyTitle.getBytes("utf-8").length;
				} catch (UnsupportedEncodingException e1) {
					titleLength = notifyTitle.length();
					e1.printStackTrace();
				}
				int textLength = 0;
				try {
					textLength = notifyText.getBytes("utf-8").length;
				} catch (UnsupportedEncodingException e) {
					textLength = notifyText.length();
					e.printStackTrace();
				}

				if (titleLength <= 100 && textLength <= 100) {
					valid = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return valid;
	}
	
	/**
	 * Builds the IM content holder from an "im" object, storing only msg_content and sender on the
	 * returned instance. Returns null for a null or empty object.
	 */
	private static CommMethod fromJson(JSONObject jsonObj) {
		if (jsonObj == null || jsonObj.length() == 0) {
			return null;
		}
		CommMethod pushMessage = new CommMethod();
		MessageType t = MessageType.fromIndex(jsonObj.optInt("msg_type", 1));
		pushMessage.setContent(jsonObj.optString("msg_content", ""));
		String title = jsonObj.optString("msg_extra", "");
		pushMessage.setSender(jsonObj.optString("sender", ""));
		ReceiverType channel = ReceiverType.fromIndex(jsonObj.optInt("receiver_type", 2));
		JSONArray receiversJson = jsonObj.optJSONArray("receiver_target");
		List<String> receivers = null;
		if (receiversJson != null && receiversJson.length() > 0) {
			receivers = new ArrayList<String>();
			for (int i = 0; i < receiversJson.length(); i++) {
				receivers.add(receiversJson.optString(i));
			}
		}
		String paramsStr = jsonObj.optString("reserve", "");
		JSONObject params = null;
		if (!TextUtils.isEmpty(paramsStr)) {
			try {
				params = new JSONObject(paramsStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pushMessage;
	}
	
	/**
	 * Creates a fresh client for each request, with 30-second connect and read timeouts and
	 * TCP_NODELAY on; postZip and postJson shut it down in their finally blocks.
	 */
	private static HttpClient createHttpClient() {
		HttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(mHttpParams, 30000);
		HttpConnectionParams.setConnectionTimeout(mHttpParams, 30000);
		HttpConnectionParams.setTcpNoDelay(mHttpParams, true);

		HttpClient mHttpClient = new DefaultHttpClient(mHttpParams);

		return mHttpClient;
	}
	/**
	 * Posts json compressed by deflateBytes, with the signature header when signature is
	 * non-empty, and makes at most two attempts. Status 200 or 212 marks the result ready. Another
	 * status uses up an attempt with no wait, while an exception waits 4 seconds before the second
	 * try. After a final failure by exception, an unknown host maps to 1004 and socket or connect
	 * timeouts to 1001. signature must not be null.
	 */
	public static PushStatus postZip(String url, String json, String signature) {
		PushStatus info = new PushStatus();

		HttpClient httpClient = null;
		HttpPost httpPost = null;
		int retryTiems = 0;
		while (retryTiems < 2) {
			try {
				// ApacheHttp Client
				httpClient = createHttpClient();
				httpPost = new HttpPost(url);

				if (json != null && json.length() > 0) {
					byte[] byte_input = deflateBytes(json.getBytes("UTF-8"));
					ByteArrayEntity byteArrayEntity = new ByteArrayEntity(
							byte_input);
					httpPost.setEntity(byteArrayEntity);

				}
				if (signature.length() > 0) {
					httpPost.addHeader("MJANALYTICS_SIGNATURE", signature);
				}

				HttpResponse response = httpClient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				if (code == 200 || code == 212) {
					EntityUtils.toString(response.getEntity(), "UTF-8");
					info.markReady(true);
					break;
				} else {
					retryTiems++;
				}
			} catch (Exception ex) {
				retryTiems++;
				if (retryTiems < 2) {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e1) {
					}
				} else {
					if (ex instanceof UnknownHostException) {
						info.resetInfo(1004);
					} else if (ex instanceof SocketTimeoutException) {
						info.resetInfo(1001);
					} else if (ex instanceof ConnectTimeoutException) {
						info.resetInfo(1001);
					}
					ex.printStackTrace();
				}
			} finally {
				if (httpClient != null) {
					try {
						httpClient.getConnectionManager().shutdown();
					} catch (Exception e) {
					}
				}
			}
		}

		return info;
	}
	
	/**
	 * Same two-attempt scheme and error codes as postZip, but sends json as plain UTF-8 text and
	 * waits 2 seconds between attempts.
	 */
	public static PushStatus postJson(String url, String json, String signature) {
		PushStatus info = new PushStatus();

		HttpClient httpClient = null;
		HttpPost httpPost = null;
		int retryTiems = 0;
		while (retryTiems < 2) {
			try {
				// ApacheHttp Client
				httpClient = createHttpClient();
				httpPost = new HttpPost(url);
				if (json != null && json.length() > 0) {
					StringEntity strEntity = new StringEntity(json, "UTF-8");
					httpPost.setEntity(strEntity);
				}
				if (signature.length() > 0) {
					httpPost.addHeader("MJANALYTICS_SIGNATURE", signature);
				}

				HttpResponse response = httpClient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				if (code == 200 || code == 212) {
					EntityUtils.toString(response.getEntity(), "UTF-8");
					info.markReady(true);
					break;
				} else {
					retryTiems++;
				}
			} catch (Exception ex) {
				retryTiems++;
				if (retryTiems < 2) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
					}
				} else {
					if (ex instanceof UnknownHostException) {
						info.resetInfo(1004);
					} else if (ex instanceof SocketTimeoutException) {
						info.resetInfo(1001);
					} else if (ex instanceof ConnectTimeoutException) {
						info.resetInfo(1001);
					}
					ex.printStackTrace();
				}
			} finally {
				if (httpClient != null) {
					try {
						httpClient.getConnectionManager().shutdown();
					} catch (Exception e) {
					}
				}
			}
		}

		return info;
	}
	
	/**
	 * Single GET with 40-second timeouts. Only status 200 sets the body and success; an unknown
	 * host sets code 1004, timeouts set 1001, and there is no retry.
	 */
	public static HttpResult getUrl(String url) {
		HttpResult result = new HttpResult();
		HttpClient httpClient = null;
		HttpGet httpget = null;
		try {
			httpClient = new DefaultHttpClient();
			httpget = new HttpGet(url);
			HttpParams connectParams = httpClient.getParams();
			HttpConnectionParams.setSoTimeout(connectParams, 40000);
			HttpConnectionParams.setConnectionTimeout(connectParams, 40000);
			HttpResponse httpResponse = httpClient.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result.setBody(EntityUtils.toString(httpResponse.getEntity()));
				result.setSuccess(true);
			}
		} catch (UnknownHostException e) {
			result.setCode(1004);
		} catch (SocketTimeoutException e) {
			result.setCode(1001);
		} catch (ConnectTimeoutException e) {
			result.setCode(1001);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 结束后，关闭httpClient
			if (httpClient != null) {
				try {
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Single POST of a UTF-8 text/xml body with 30-second timeouts; success and error codes follow
	 * the same rules as getUrl.
	 */
	public static HttpResult postXml(String strUrl, String strPostData) {
		HttpResult result = new HttpResult();
		HttpClient httpClient = null;
		HttpParams connectParams = null;
		HttpPost httpPost = null;
		HttpResponse httpResponse = null;

		try {
			httpClient = new DefaultHttpClient();
			connectParams = httpClient.getParams();
			HttpConnectionParams.setSoTimeout(connectParams, 30000);
			HttpConnectionParams.setConnectionTimeout(connectParams, 30000);
			httpPost = new HttpPost(strUrl);
			httpPost.addHeader("Content-Type", "text/xml");

			/* Send New Post Data */
			StringEntity entity = null;
			entity = new StringEntity(strPostData, "UTF-8");
			httpPost.setEntity(entity);
			httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				result.setBody(EntityUtils.toString(httpResponse.getEntity()));
				result.setSuccess(true);
			}
		} catch (UnknownHostException e) {
			result.setCode(1004);
		} catch (SocketTimeoutException e) {
			result.setCode(1001);
		} catch (ConnectTimeoutException e) {
			result.setCode(1001);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 结束后，关闭httpClient
			if (null != httpClient) {
				try {
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, always 32 characters because each byte
	 * below 16 gets a leading zero; e.g. byte 0x0a becomes "0a", not "a". Returns "" if the MD5
	 * digest cannot be obtained.
	 */
	public static String md5(String hashString) throws NoSuchAlgorithmException, UnsupportedEncodingException {

		
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception exception) {
			CCLog.d("md5 exception " + exception.getMessage());
			return "";
		}

		byte[] seq_byte = hashString.getBytes("UTF-8");

		byte[] result = digest.digest(seq_byte);

		StringBuffer md5Str = new StringBuffer();
		int digestInt;

		for (int i = 0; i < result.length; i++) {
			digestInt = result[i] & 0xff;// 解决当出现字节为负数时候运算错误
			if (digestInt < 16) {
				md5Str.append("0");
			}
			md5Str.append(Integer.toHexString(digestInt));// Integer.toHexString,将参数转换为无符号的HEX(基数为十六)
		}

		return md5Str.toString();
	}
	/**
	 * Completes the feedback record saved when the push arrived in handlePackage: open and click
	 * information is added to the stored JSON, the record is marked sent, and an upload is
	 * started. The upload runs even when no stored record is found, but nothing happens for an
	 * empty msgId.
	 */
	public static void handleNotificationClick(Context context, String msgId, boolean isOpen, String clickBtnMsg) {
		if (!TextUtils.isEmpty(msgId)) {
			Logger.info("MJPushFeedback.onClickNotification msgId is : " + msgId);
			String inputJson = FeedbackStore.getInstance(context)
					.getFeedbackContent(msgId);
			if (!TextUtils.isEmpty(inputJson)) {
				String newJson = PushPayload.addOpenInfo(inputJson,
						isOpen, clickBtnMsg);
				FeedbackStore.getInstance(context).markFeedbackSent(msgId,
						newJson);
			} else {
				TellerioLogger
						.warn("MJPushFeedback.onClickNotification msgId is recorded but not insert success");
			}
			EventUploader.uploadFeedback(context);
		} else {
			TellerioLogger
					.warn("MJPushFeedback.onClickNotification msgId is empty");
		}
	}
	
	/**
	 * Delivers a parsed push to its target package. An uninstalled target is reported and its
	 * silent-notify setting removed. When appmsg is present, it is broadcast to the app if a
	 * process of that app is running, and otherwise saved as a notify task. Otherwise a non-empty
	 * msg becomes a notification, unless the app has silent notify on and is in the foreground.
	 * hasClick only decides whether analytics events are sent; a push with neither appmsg nor msg
	 * does nothing.
	 */
	public static void handlePushMessage(final Context context, final PushNotification pushMessage, int msgId, String bodyPackage, boolean hasClick) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appId", pushMessage.getAppId());
		map.put("msgId", pushMessage.getMsgId());
		if (!isPackageInstalled(context, pushMessage.getPkg())) {
			Logger.debug("receive push. Target app is not found.");
			if (hasClick) CommMethod.reportEvent("cc_push_pkg_not_exist", map, true);
			CacheManager.removeSilentNotify(context, pushMessage.getPkg());
		} else if (!TextUtils.isEmpty(pushMessage.getAppMsg())) {
			if (CommMethod.isPackageRunning(context, pushMessage.getPkg())) {
				CommMethod.sendPushBroadcast(context,
						"com.cocos.push.service.action.MESSAGE",
						2, 0, msgId,
						bodyPackage, pushMessage.getPkg());
				if (hasClick) CommMethod.reportEvent("cc_push_message_broadcast", map, true);
			} else {
				// Fully qualified because the unqualified PushMessage in this package is the wire
				// packet type used by handlePackage.
				com.cocos.push.service.model.PushMessage _message = new com.cocos.push.service.model.PushMessage();
				_message.setAppId(pushMessage.getAppId());
				_message.setPkg(pushMessage.getPkg());
				_message.setMsgId(pushMessage.getMsgId());
				_message.setAppMsg(pushMessage.getAppMsg());
				CacheManager.saveOneNotifyTask(context, _message);
			}
		} else if (!TextUtils.isEmpty(pushMessage.getMsg())) {
			if (CacheManager.isSilentNotify(context, pushMessage.getPkg()) && CommMethod.isPackageForeground(context, pushMessage.getPkg())) {
				map.put("reason", "foreground");
				Logger.debug("receive notification push msg. Target app is Running. msg=" + pushMessage.getMsg());
				if (hasClick) CommMethod.reportEvent("cc_push_not_show_notification", map, true);
			} else {
				if (hasClick) CommMethod.reportEvent("cc_push_show_notification", map, true);
				// An empty title falls back to the target app's label, which is "" if the label
				// cannot be read.
				if (TextUtils.isEmpty(pushMessage.getTitle())) {
					String appName = getAppLabel(context, pushMessage.getPkg());
					pushMessage.setTitle(appName);
				}
				if (!TextUtils.isEmpty(pushMessage.getIconUrl())) {
					// With an icon URL the notification is sent only after the icon has loaded; if
					// the load fails, no notification is shown.
					NotifyIconManager.getInstance(context).loadIcon(pushMessage.getIconUrl(), new NotifyIconManager.IconCallback() {
						@Override
						public void onIconLoaded(boolean loaded) {
							if (loaded) {
								CommMethod.sendNotificationIntent(context, "com.cocos.push.service.action.notification.SHOW", pushMessage);
							} else {
								Logger.debug("CCPackageHandler CCNotifyIconManager.getIconAndSaveToCache OnFinish ret=" + loaded);
							}
						}
					});
				} else {
					CommMethod.sendNotificationIntent(context, "com.cocos.push.service.action.notification.SHOW", pushMessage);
				}
			}
		}
	}

	/**
	 * Asks the target package to show a notification through a SHOW broadcast carrying text, click
	 * and alert extras. During that package's quiet time, custom alert is forced on with sound and
	 * vibration off, overriding the push options. The delete flag is passed through in both cases.
	 */
	public static void sendNotificationIntent(Context context, String action, PushNotification ccPush) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(action);
		sendIntent.putExtra("is_local_timer", false);
		sendIntent.setPackage(ccPush.getPkg());
		sendIntent.putExtra("notify_title", ccPush.getTitle());
		sendIntent.putExtra("notify_text", ccPush.getMsg());
		sendIntent.putExtra("package", ccPush.getPkg());
		sendIntent.putExtra("notify_Appid", ccPush.getAppId());
		sendIntent.putExtra("notify_Msgid", ccPush.getMsgId());
		sendIntent.putExtra("notify_on_click_open_url", ccPush.getUrl());
		sendIntent.putExtra("notify_on_click_confirm", ccPush.getConfirm());
		if (ReceiveManager.getInstance(context).isInQuietTime(ccPush.getPkg())) {
			sendIntent.putExtra("notify_custom_alert", true);
			sendIntent.putExtra("notify_alert_sound", false);
			sendIntent.putExtra("notify_alert_vibrate", false);
		} else {
			sendIntent.putExtra("notify_custom_alert", ccPush.getCustomAlert());
			sendIntent.putExtra("notify_alert_sound", ccPush.getAlertSound());
			sendIntent.putExtra("notify_alert_vibrate", ccPush.getAlertVibrate());
		}
		sendIntent.putExtra("notify_alert_delete", ccPush.getAlertDelete());
		if (!TextUtils.isEmpty(ccPush.getIconUrl())) {
			sendIntent.putExtra("notifyCustomIconUrl", ccPush.getIconUrl());
		}
		sendIntent.putExtra("notify_custom_params", ccPush.getParams().toString());
		sendIntent.putExtra("notify_open_app", ccPush.getOpenApp());
		context.sendBroadcast(sendIntent);
	}
	
	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * State of the IM content holder, filled by fromJson from msg_content and sender.
	 */
	private String content;
	private String sender;


	/**
	 * Language code of the current configuration locale, e.g. "zh"; "" if the lookup throws.
	 */
	public static String getLanguage(Context context) {
		String lang = "";
		try {
			lang = context.getResources().getConfiguration().locale
					.getLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lang;
	}
	/**
	 * Country code of the current configuration locale, e.g. "CN"; "" if the lookup throws.
	 */
	public static String getCountry(Context context) {
		String country = "";
		try {
			country = context.getResources().getConfiguration().locale
					.getCountry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return country;
	}
	/**
	 * Returns "" without the Wi-Fi state permission, when the lookup throws, when there is no
	 * connection info, or when the system reports null.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = "";
		try {
			if (context
					.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				macAddress = info != null ? info.getMacAddress() : "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			macAddress = "";
		}
		if (macAddress == null) {
			macAddress = "";
		}

		return macAddress;
	}
	
	/**
	 * Yields null when no telephony service exists; "" remains only when getDeviceId throws, for
	 * example for a missing permission.
	 */
	public static String getImei(Context context) {
		String imei = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager != null ? telephonyManager.getDeviceId()
					: null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imei;
	}

	/**
	 * Returns "" when there is no telephony service or the call throws; a null subscriber id is
	 * returned as is.
	 */
	public static String getImsi(Context context) {
		String imsi = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				imsi = telephonyManager.getSubscriberId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imsi;
	}

	/**
	 * Build fields are static constants, so these three getters return "" only if reading them
	 * throws.
	 */
	public static String getOsVersion() {
		String vRelease = "";
		try {
			vRelease = android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vRelease;
	}

	public static String getDeviceModel() {
		String mModel = "";
		try {
			mModel = android.os.Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mModel;
	}

	public static String getManufacturer() {
		String mManufacturer = "";
		try {
			mManufacturer = android.os.Build.MANUFACTURER;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mManufacturer;
	}

	/**
	 * Maps IMSI prefixes to the codes "1", "2" or "3" noted below; any other prefix, no SIM, or a
	 * denied permission gives "".
	 */
	public static String getCarrierType(Context context) {
		String carrierType = "";
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String imsi = telManager != null ? telManager.getSubscriberId()
					: null;
			if (imsi != null) {
				if (imsi.startsWith("46002") || imsi.startsWith("46000")
						|| imsi.startsWith("46007")) {
					carrierType = "1"; // 中国移动
				} else if (imsi.startsWith("46001")) {
					carrierType = "2"; // 中国联通
				} else if (imsi.startsWith("46003")) {
					carrierType = "3"; // 中国电信
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return carrierType;
	}


	/**
	 * Reverse of deflateString: inflates zlib data in 1024-byte steps and decodes the result as
	 * UTF-8. An empty array gives "". Corrupt input throws DataFormatException after the finally
	 * block has released the inflater.
	 */
	public static String inflateToString(byte[] bcontent)
			throws DataFormatException, UnsupportedEncodingException {

		int length = bcontent.length;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(length);

		if (length > 0) {
			Inflater decompressor = new Inflater();

			try {
				decompressor.setInput(bcontent);

				final byte[] buf = new byte[1024];
				while (!decompressor.finished()) {
					int count = decompressor.inflate(buf);
					baos.write(buf, 0, count);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				try {
					decompressor.end();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		final String str = new String(baos.toByteArray(), "UTF-8");

		return str;
	}

	/**
	 * Compresses the UTF-8 bytes at level 9, the strongest Deflater level; inflateToString
	 * reverses it.
	 */
	public static byte[] deflateString(String content)
			throws UnsupportedEncodingException {

		byte[] sour_byte = content.getBytes("UTF-8");

		byte[] result = deflate(sour_byte, 0, sour_byte.length, 9);

		return result;
	}
	
	/**
	 * False for an empty name or a NameNotFoundException, and other exceptions also leave false.
	 */
	public static boolean isPackageInstalled(Context context, String pkg) {
		boolean installed = false;
		if (!TextUtils.isEmpty(pkg)) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						pkg, 0);
				installed = (info != null);
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return installed;
	}
	
	/**
	 * Compares pkg with the top activity of the most recent task. An empty name, an empty task
	 * list or any other failure gives false.
	 */
	public static boolean isPackageForeground(Context context, String pkg) {
		if (!TextUtils.isEmpty(pkg)) {
			try {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
				String currentPackageName = cn.getPackageName();
				if (pkg.equals(currentPackageName)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * True when some process lists pkg and its process name does not contain the push service
	 * marker, so a process of that app hosting only the push service does not count. The break
	 * leaves only the inner loop; the outer loop keeps scanning, but once set the result stays
	 * true.
	 */
	private static boolean isPackageRunning(Context context, String pkg) {
		boolean running = false;
		if (!TextUtils.isEmpty(pkg)) {
			try {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo procInfo : processes) {
					for (String runningPkg : procInfo.pkgList) {
						if (pkg.equals(runningPkg) && !procInfo.processName.contains("cocos.push.service")) {
							running = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return running;
	}

}
