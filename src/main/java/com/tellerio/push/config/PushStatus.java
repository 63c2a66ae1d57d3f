/*
 * Keeps a ready flag and the latest status info for push setup.
 */
package com.tellerio.push.config;

public final class PushStatus {
	
	private boolean ready = false;
	private StatusInfo info;
	
	public final boolean isReady() {
		return ready;
	}

	public final void markReady(boolean tmp) {
		ready = true;
	}
	
	/**
	 * Created on first call if no code was set, with the default code 1000.
	 */
	public final StatusInfo getInfo() {
		if (null == info) {
			info = new StatusInfo(1000, "unexception...");
		}
		return info;
	}
	
	public final void resetInfo(int code) {
		info = new StatusInfo(code, null);
	}
}
