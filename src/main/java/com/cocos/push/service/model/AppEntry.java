package com.cocos.push.service.model;

import android.text.TextUtils;

/**
 * 设备上报(2002)中的一个应用
 */
public final class AppEntry {

	private String appId = "";
	private String pkg = "";
	private String gamever = "";
	private String channel = "";
	/** 推送服务版本 */
	private String ver = "";
	/** 上报成功的时间(毫秒) */
	private long submitTime;

	public final boolean isValid() {
		return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pkg);
	}

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId == null ? "" : appId;
	}

	public final String getPkg() {
		return pkg;
	}

	public final void setPkg(String pkg) {
		this.pkg = pkg == null ? "" : pkg;
	}

	public final String getGamever() {
		return gamever;
	}

	public final void setGamever(String gamever) {
		this.gamever = gamever == null ? "" : gamever;
	}

	public final String getChannel() {
		return channel;
	}

	public final void setChannel(String channel) {
		this.channel = channel == null ? "" : channel;
	}

	public final String getVer() {
		return ver;
	}

	public final void setVer(String ver) {
		this.ver = ver == null ? "" : ver;
	}

	public final long getSubmitTime() {
		return submitTime;
	}

	public final void setSubmitTime(long submitTime) {
		this.submitTime = submitTime;
	}
}
