package com.cocos.push.service.model;

/**
 * 1002 心跳应答
 */
public final class HeartbeatResponse {

	private int interval;
	private int timeout;
	private int retrys;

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
