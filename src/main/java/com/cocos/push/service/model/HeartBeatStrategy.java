package com.cocos.push.service.model;

/**
 * 心跳策略：间隔、超时(秒)与重试次数
 */
public class HeartBeatStrategy {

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
