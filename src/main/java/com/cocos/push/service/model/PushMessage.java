/*
 * Carries the data for one push message (record id, target package, app id, message id and the
 * callback payload) as a mutable bean filled through setters. Nothing is validated or required, so
 * string fields start null and id starts at 0.
 */
package com.cocos.push.service.model;

/**
 * 推送消息的broadcast消息体
 */
public final class PushMessage {

	/**
	 * 记录ID
	 */
	private int id;
	
	/**
	 * 包名，需要发送broadcast给此包名
	 */
	private String pkg;
	
	/**
	 * 应用ID
	 */
	private String appId;
	
	/**
	 * 推送消息ID
	 */
	private String msgId;
	
	/**
	 * 给回调的消息体
	 */
	private String appMsg;

	
	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final String getPkg() {
		return pkg;
	}

	public final void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getMsgId() {
		return msgId;
	}

	public final void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public final String getAppMsg() {
		return appMsg;
	}

	public final void setAppMsg(String appMsg) {
		this.appMsg = appMsg;
	}

	@Override
	public final String toString() {
		// Joins all five fields in declaration order, so an unset message prints as "id=0,
		// pkg=null, appId=null, msgId=null, appMsg=null". The whole appMsg payload appears in the
		// output.
		return "id=" + id + ", pkg=" + pkg + ", appId=" + appId 
				+ ", msgId=" + msgId + ", appMsg=" + appMsg;
	}	
	
}
