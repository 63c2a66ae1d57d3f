package com.cocos.push.service.model;

/**
 * 1001 初始化应答：结果码与心跳策略
 */
public final class InitResponse extends HeartBeatStrategy {

	private int retCode;

	public final int getRetCode() {
		return retCode;
	}

	public final void setRetCode(int retCode) {
		this.retCode = retCode;
	}
}
