package com.cocos.push.service.model;

/**
 * 本地定时通知
 */
public final class LocalTimer {

	/** 触发时间(毫秒) */
	private long time;
	/** 过期后是否仍然提示 */
	private boolean timeoutAvailable;
	private String customParam = "";
	private String gamePkg = "";
	private String notifyTitle = "";
	private String notifyText = "";

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final boolean isTimeoutAvailable() {
		return timeoutAvailable;
	}

	public final void setTimeoutAvailable(boolean timeoutAvailable) {
		this.timeoutAvailable = timeoutAvailable;
	}

	public final String getCustomParam() {
		return customParam;
	}

	public final void setCustomParam(String customParam) {
		this.customParam = customParam == null ? "" : customParam;
	}

	public final String getGamePkg() {
		return gamePkg;
	}

	public final void setGamePkg(String gamePkg) {
		this.gamePkg = gamePkg == null ? "" : gamePkg;
	}

	public final String getNotifyTitle() {
		return notifyTitle;
	}

	public final void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle == null ? "" : notifyTitle;
	}

	public final String getNotifyText() {
		return notifyText;
	}

	public final void setNotifyText(String notifyText) {
		this.notifyText = notifyText == null ? "" : notifyText;
	}
}
