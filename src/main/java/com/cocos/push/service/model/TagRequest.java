package com.cocos.push.service.model;

import java.util.List;

/**
 * 1004 标签请求
 */
public final class TagRequest {

	private String appId;
	private String pkg;
	private String cmd;
	private List<String> tags;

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

	public final String getCmd() {
		return cmd;
	}

	public final void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public final List<String> getTags() {
		return tags;
	}

	public final void setTags(List<String> tags) {
		this.tags = tags;
	}
}
