package com.cocos.push.service.model;

/**
 * 推送消息回执 / 1007 应答
 */
public final class FeedbackResponse {

	private int retCode;
	private String retMsg;
	private String appId;
	private String context;
	private String msgId;

	public final int getRetCode() {
		return retCode;
	}

	public final void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public final String getRetMsg() {
		return retMsg;
	}

	public final void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getContext() {
		return context;
	}

	public final void setContext(String context) {
		this.context = context;
	}

	public final String getMsgId() {
		return msgId;
	}

	public final void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
