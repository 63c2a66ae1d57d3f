package com.cocos.push.service.model;

/**
 * 推送下来的IM消息
 */
public final class ImMessage {

	private String appId;
	private String pkg;
	private String context;
	private String msgId;
	private Object imContent;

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

	public final void setImContent(Object imContent) {
		this.imContent = imContent;
	}
}
