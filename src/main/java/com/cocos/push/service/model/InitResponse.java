package com.cocos.push.service.model;

/**
 * 1001 初始化应答
 */
public final class InitResponse {

	private int retCode;
	private int interval;
	private int timeout;
	private int retrys;

	public final int getRetCode() {
		return retCode;
	}

	public final void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public final int getInterval() {
		return interval;
	}

	public final void setInterval(int interval) {
		this.interval = interval;
	}

	public final int getTimeout() {
		return timeout;
	}

	public final void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public final int getRetrys() {
		return retrys;
	}

	public final void setRetrys(int retrys) {
		this.retrys = retrys;
	}
}
