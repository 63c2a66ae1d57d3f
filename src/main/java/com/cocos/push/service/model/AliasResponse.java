package com.cocos.push.service.model;

/**
 * 1005 别名应答
 */
public final class AliasResponse {

	private int retCode;
	private String alias;
	private String pkg;

	public final void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public final void setAlias(String alias) {
		this.alias = alias;
	}

	public final String getPkg() {
		return pkg;
	}

	public final void setPkg(String pkg) {
		this.pkg = pkg;
	}
}
