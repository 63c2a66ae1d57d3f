/*
 * Fetches the list of long-connection server addresses and caches it. fetchServerList builds a GET
 * query from the device id, device identifier, a fixed ver=1, the carrier type and the network
 * type, and requests it on the caller's thread. It parses the JSON reply with parseServerList and
 * stores the result through CacheManager. It returns true only when the HTTP status is OK, at
 * least one address parses and the store succeeds.
 */
package com.cocos.push.service.net;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.push.service.CommMethod;
import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.cache2.NetworkMonitor;
import com.cocos.push.service.model.HttpResult;
import com.cocos.push.service.model.ServerAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ServerListFetcher子系统
 */
public final class ServerListFetcher {
	
	/**
	 * 单例实例引用
	 */
	private static ServerListFetcher sInstance;
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 单例方式
	 */
	public static synchronized ServerListFetcher getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ServerListFetcher(context);
		}
		
		return sInstance;
	}
	
	/**
	 * 私有构造函数
	 */
	private ServerListFetcher(Context context) {
		this.context = context;
	}
	
	/**
	 * 发起网络请求，从服务端获取长连接服务器地址列表
	 * @return 获取是否成功 boolean
	 */
	public final boolean fetchServerList() {
		// -- 返回结果
		boolean result;
		Context context = this.context;
		// -- 创建一个的StringBuilder
		StringBuilder sb = new StringBuilder();
		// The query has the form ?ckid=<id>&dvid=<identifier>&ver=1&sim=<carrier>&net=<type>.
		sb.append("?ckid=").append(CommMethod.getDeviceId(context))
				.append("&dvid=").append(CommMethod.getDeviceIdentifier(context))
				.append("&ver=1")
				.append("&sim=").append(CommMethod.getCarrierType(context))
				.append("&net=").append(NetworkMonitor.getInstance().getNetworkType());
		// -- 定义serverListUrl
		String serverListUrl = "http://gateway.example/api/push_intf" + sb.toString();
		// -- 以get方式请求url
		HttpResult cchttpResult = CommMethod.getUrl(serverListUrl);
		// -- 如果cchttpResult.isHttpStatusOK()为真
		if (cchttpResult.isHttpStatusOK()) {
			// -- 解析cchttpResult
			String resp = cchttpResult.getBody();
			// Null or empty here makes the method return false without touching the cache.
			List<ServerAddress> addrs = parseServerList(resp);
			// -- 如果服务器地址列表不为空或者其长度大于0
			if (addrs != null && addrs.size() > 0) {
				// -- 保存服务列表
				result = CacheManager.saveServerList(context, addrs);
			} else { // 其他，result为false
				result = false;
			}
		} else { // -- 如果cchttpResult.isHttpStatusOK()为假，result为false
			result = false;
		}
		
		// -- 返回更新结果
		return result;
	}
	
	/**
     * 解析服务器地址列表
     * @param xml 地址列表的json数据
     * @return 地址列表
     */
	private static List<ServerAddress> parseServerList(String xml) {
		// Returns null for empty input, a missing ret_code, a ret_code other than "0", or a
		// missing or empty "list". getString turns a numeric 0 into "0", so both the number and
		// the string pass.
		if (!TextUtils.isEmpty(xml)) {
			JSONObject object = null;
			JSONArray arr = null;
			List<ServerAddress> list = null;
			try {
				// -- 解析Json数据，如果没有ret_code，返回null
				object = new JSONObject(xml);
				
				if (!object.has("ret_code")) {
					return null;
				}
				
				// -- 如果 ret_code 不是 0 返回null
				String ret = object.getString("ret_code");
				if (!"0".equals(ret)) {
					return null;
				}
				
				if (!object.has("list")) {
					return null;
				}
				// -- 获取服务器地址列表，为空返回null
				arr = (JSONArray)object.get("list");
				if (arr == null) {
					return null;
				}
				
				// -- 如果服务器地址列表arr长度小于等于0，返回null
				if (arr.length() <= 0) {
					return null;
				}
				
				// -- 遍历服务器地址列表，构造ServerAddress
				list = new ArrayList<ServerAddress>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject)arr.get(i);
					// Entries without both "IP" and "Port" are skipped, so the list can end up
					// empty and fetchServerList then returns false.
					if(obj.has("IP") && obj.has("Port")) {
						ServerAddress point = new ServerAddress(obj.getString("IP"), 
								obj.getInt("Port"));
						list.add(point);
					}
				}
			} catch (Exception e) {
				// If an element fails after the list was created, the entries parsed so far are
				// still returned. For example, a bad second element leaves a list holding only the
				// first.
				e.printStackTrace();
			}
			return list;
		}
		return null;
	}

}
