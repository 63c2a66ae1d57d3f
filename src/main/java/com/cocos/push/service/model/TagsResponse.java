package com.cocos.push.service.model;

import java.util.List;

/**
 * 1004 标签应答
 */
public final class TagsResponse {

	private int retCode;
	private String cmd;
	private String pkg;
	private List<String> succeedTags;
	private List<String> failedTags;

	public final void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public final void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public final String getPkg() {
		return pkg;
	}

	public final void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public final void setSucceedTags(List<String> succeedTags) {
		this.succeedTags = succeedTags;
	}

	public final void setFailedTags(List<String> failedTags) {
		this.failedTags = failedTags;
	}
}
