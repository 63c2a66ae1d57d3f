package com.cocos.push.service.model;

import org.json.JSONObject;

/**
 * 服务器推送下来的通知消息(1006)
 */
public final class PushNotification {

	/**
	 * Text fields start empty rather than null, so a push that leaves one out still reads back as
	 * "". iconUrl, openApp and url have no such default and stay null until set.
	 */
	private String appId = "";
	private String pkg = "";
	private String msgId = "";
	private String context = "";
	private String title = "";
	private String msg = "";
	/** 透传给应用的消息 */
	private String appMsg = "";
	private String iconUrl;
	private boolean customAlert;
	/**
	 * Sound, vibrate and delete start switched on. A push has to turn each one off explicitly.
	 */
	private boolean alertSound = true;
	private boolean alertVibrate = true;
	private boolean alertDelete = true;
	private boolean debug;
	private String openApp;
	private String url;
	private boolean confirm;
	private JSONObject params;

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getPkg() {
		return pkg;
	}

	public final void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public final String getMsgId() {
		return msgId;
	}

	public final void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public final String getContext() {
		return context;
	}

	public final void setContext(String context) {
		this.context = context;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getMsg() {
		return msg;
	}

	public final void setMsg(String msg) {
		this.msg = msg;
	}

	public final String getAppMsg() {
		return appMsg;
	}

	public final void setAppMsg(String appMsg) {
		this.appMsg = appMsg;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setIcon(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final boolean getCustomAlert() {
		return customAlert;
	}

	public final void setCustomAlert(boolean customAlert) {
		this.customAlert = customAlert;
	}

	public final boolean getAlertSound() {
		return alertSound;
	}

	public final void setSound(boolean alertSound) {
		this.alertSound = alertSound;
	}

	public final boolean getAlertVibrate() {
		return alertVibrate;
	}

	public final void setVibrate(boolean alertVibrate) {
		this.alertVibrate = alertVibrate;
	}

	public final boolean getAlertDelete() {
		return alertDelete;
	}

	public final void setAlertDelete(boolean alertDelete) {
		this.alertDelete = alertDelete;
	}

	public final boolean isDebug() {
		return debug;
	}

	public final void setDebug(boolean debug) {
		this.debug = debug;
	}

	public final String getOpenApp() {
		return openApp;
	}

	public final void setOpenApp(String openApp) {
		this.openApp = openApp;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final boolean getConfirm() {
		return confirm;
	}

	public final void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	/**
	 * Created on first read, so callers always get a non-null object, and entries they add stay on
	 * this notification. After setParams(null), the next read creates a fresh empty one.
	 */
	public final JSONObject getParams() {
		if (params == null)
			params = new JSONObject();
		return params;
	}

	public final void setParams(JSONObject params) {
		this.params = params;
	}
}
