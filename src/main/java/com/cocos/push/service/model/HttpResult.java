package com.cocos.push.service.model;

/**
 * HTTP请求结果
 */
public final class HttpResult {

	private String body;
	private boolean success;
	private int code;

	public final String getBody() {
		return body;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final boolean isHttpStatusOK() {
		return success;
	}

	public final void setSuccess(boolean success) {
		this.success = success;
	}

	public final int getErrorCode() {
		return code;
	}

	public final void setCode(int code) {
		this.code = code;
	}
}
