package com.cocos.push.service.model;

/**
 * 1001 初始化请求的设备标识
 */
public final class DeviceInfo {

	private String ckid;
	private String dvid;
	private String ver;

	public final String getCkid() {
		return ckid;
	}

	public final void setCkid(String ckid) {
		this.ckid = ckid;
	}

	public final String getDvid() {
		return dvid;
	}

	public final void setDvid(String dvid) {
		this.dvid = dvid;
	}

	public final String getVer() {
		return ver;
	}

	public final void setVer(String ver) {
		this.ver = ver;
	}
}
