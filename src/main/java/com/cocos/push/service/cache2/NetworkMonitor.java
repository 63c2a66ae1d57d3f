package com.cocos.push.service.cache2;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型。没有网络时返回常量 "none"(调用方用 == 比较)
 */
public final class NetworkMonitor {

	private static final String NONE = "none";
	private static final String WIFI = "wifi";
	private static final String MOBILE = "mobile";

	private static NetworkMonitor instance = null;

	private volatile String networkType = NONE;

	public static synchronized NetworkMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkMonitor();
		}
		return instance;
	}

	public String getNetworkType() {
		return networkType;
	}

	/**
	 * 记录网络状态
	 *
	 * @return 网络类型是否改变
	 */
	public synchronized boolean updateNetworkInfo(NetworkInfo info) {
		String type;
		if (info == null || !info.isAvailable()) {
			type = NONE;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			type = WIFI;
		} else {
			type = MOBILE;
		}
		boolean changed = !type.equals(networkType);
		networkType = type;
		return changed;
	}
}
