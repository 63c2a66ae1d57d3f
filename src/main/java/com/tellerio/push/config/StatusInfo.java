/*
 * Holds a status code, which defaults to 1000.
 */
package com.tellerio.push.config;

public final class StatusInfo {

	private int code = 1000;

	public StatusInfo(int code, String desc) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

}
