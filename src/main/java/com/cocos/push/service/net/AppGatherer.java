/*
 * Uploads pending app records together with a description of the device. reportApps reports status
 * 0 at once when the network type is "none". Otherwise it starts a thread that reads the stored
 * submit-task JSON and parses it with parseAppList. It builds a DeviceDetail holding device,
 * carrier, network and app data, then posts it. When the response has ret_code 0, each app is
 * stamped with the submit time, saved as submitted and removed from the pending tasks. A nonzero
 * or missing ret_code reports status 0 instead.
 */
package com.cocos.push.service.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.CommMethod;
import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.cache2.NetworkMonitor;
import com.cocos.push.service.model.AppEntry;
import com.cocos.push.service.model.DeviceDetail;
import com.cocos.push.service.model.HttpResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppGatherer子系统。
 * 上传未上传的Device,App,Channel信息到服务端
 */
public final class AppGatherer {

	private Context context;
	
	/**
	 * AppGatherer单例实例
	 */
	private static AppGatherer sInstance;
	
	/**
	 * 单例方法
	 */
	public static synchronized AppGatherer getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppGatherer(context);
		}
		
		return sInstance;
	}
	
	/**
	 * 私有构造函数
	 */
	private AppGatherer(Context context) {
		this.context = context;
	}

	/**
	 * 上传App信息启动线程动作
	 */
	public final void reportApps() {
		// The network type is read once here to decide whether to try at all.
		String net = NetworkMonitor.getInstance().getNetworkType();
		// --如果是在无网络状态
		if (net == "none") {
			// -- 上报操作结果失败
			CommMethod.reportStatus(0);
		} else {
			// The upload runs on its own new thread; the caller returns immediately.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// -- 读取AppGather任务列表
					String xml = CacheManager.readDeviceSubmitTask(context);
					// Null when there is no stored task or it cannot be parsed; the thread then
					// ends without reporting.
					List<AppEntry> appList = parseAppList(xml);  // 解析App任务列表
					// -- 如果任务列表不为空
					if (appList != null && appList.size() != 0) {
						// A local copy of the outer instance's context for the calls below.
						Context context = AppGatherer.this.context;
						// -- 构造GatherApp报文
						DeviceDetail body = new DeviceDetail();
						body.setDeviceId(CommMethod.getDeviceId(context));
						body.setDeviceIdentifier(CommMethod.getDeviceIdentifier(context));
						body.setSdkVersion("1.2.0");
						body.setOsVersion(CommMethod.getOsVersion());
						body.setDeviceModel(CommMethod.getDeviceModel());
						body.setScreenSize(CommMethod.getScreenSize(context));
						body.setCountry(CommMethod.getCountry(context));
						body.setLanguage(CommMethod.getLanguage(context));
						body.setMacAddress(CommMethod.getMacAddress(context));
				    	body.setImei(CommMethod.getImei(context));
						body.setImsi(CommMethod.getImsi(context));
						body.setManufacturer(CommMethod.getManufacturer());
						body.setCarrierType(CommMethod.getCarrierType(context));
						// Read again here, so it may differ from the value checked before the
						// thread started.
						body.setNetworkType(NetworkMonitor.getInstance().getNetworkType());
						body.setAndroidId(CommMethod.getAndroidId(context));
				        body.setBrandModel(Build.BRAND + "-" + Build.MODEL);
						body.setAppList(appList);
						
						// -- 上报地址
						String url = "https://gateway.example/api/gather";
						// -- 以httpPost方式提交报文
						HttpResult httpResult = CommMethod.postXml(url, CommMethod.generateRequest(2002, body));
						// -- 如果http状态正常
						if (httpResult.isHttpStatusOK()) {
							String resp = httpResult.getBody();
							
							// -- 如果报文不为空
							if (!TextUtils.isEmpty(resp)) {
								try {
									// -- 解析报文构造json
									JSONObject json = new JSONObject(resp);
									// -- 如果ret_code存在
									if (json.has("ret_code")) {
										// -- 如果ret_code == 0
										if (0 == json.getInt("ret_code")) {
											// -- 如果报文为空或者列表为0
											if (appList == null || appList.size() <= 0) {
												// -- do nothing
											} else {
												// -- 遍历app列表
												for (int i = 0; i < appList.size(); i++) {
													// -- 获取到一个app
													AppEntry app = appList.get(i);
													// -- 设置成功提交app任务的时间date
													if (app != null) {
														// Each app gets its own timestamp, taken as it is
														// processed.
														Date newDate = new Date();
														app.setSubmitTime(newDate.getTime());
														
														// -- 保存上传成功的App
														CacheManager.saveOneSuccessDeviceSubmit(CCPushService.appContext, app);
														// -- 移除提交成功的任务
														CacheManager.removeOneDeviceSubmitTask(context, app.getAppId());
													}
												}
											}
										} else { // -- 如果ret_code != 0
											CommMethod.reportStatus(0);
										}
									} else { // -- 如果ret_code 不存在
										CommMethod.reportStatus(0);
									}
								} catch (Exception e) {
									// A JSON error is printed and leaves the remaining tasks
									// stored; apps already handled in the loop stay removed.
									e.printStackTrace();
								}
							}
						}
					}
				}
			}).start();
		}
	}
	
	/**
     * 解析App的JSon字符串
     * @param xml App json
     * @return App
     */
	public static ArrayList<AppEntry> parseAppList(String xml) {
        // Returns null for empty input, a missing or empty "applist", or a JSON error, and never
        // an empty list. Example: {"applist":[{"appid":"a","pkg":"p"}]} gives one entry with appid
        // "a" and pkg "p", and empty channel, gamever and ver.
        if(!TextUtils.isEmpty(xml)) {
        	ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
            try {
            	JSONObject object = new JSONObject(xml);
            	if(object.has("applist")) {
            		JSONArray arrApps = (JSONArray)object.get("applist");
            		if(arrApps != null && arrApps.length() > 0) {
            			for(int i = 0; i < arrApps.length(); i++) {
            				JSONObject obj = (JSONObject) arrApps.get(i);
            				AppEntry app = new AppEntry();
            				app.setAppId(obj.has("appid") ? obj.getString("appid") : "");
            				app.setChannel(obj.has("channel") ? obj.getString("channel") : "");
            				app.setPkg(obj.has("pkg") ? obj.getString("pkg") : "");
            				app.setGamever(obj.has("gamever") ? obj.getString("gamever") : "");
            				app.setVer(obj.has("ver") ? obj.getString("ver") : "");
            				appList.add(app);
            			}
            			return appList;
            		}
            	}
        	} catch(JSONException e) {
        		e.printStackTrace();
        	}
        }
		// Also reached when a JSONException interrupts the loop, which discards any entries
		// already parsed.
		return null;
    }

}
