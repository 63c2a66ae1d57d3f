package com.cocos.push.service.model;

import android.text.TextUtils;

/**
 * 应用注册/登录/登出信息(1003)
 */
public final class AppRegisterInfo {

	private String appId = "";
	private String pkg = "";
	private String gamever = "";
	private String channel = "";
	/** register、login 或 logout */
	private String action = "";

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

	public final String getAction() {
		return action;
	}

	public final void setAction(String action) {
		this.action = action == null ? "" : action;
	}
}
