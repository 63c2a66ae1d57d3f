package com.cocos.push.service.model;

/**
 * 静默时间段(同一天内的开始与结束时间)
 */
public final class QuietTime {

	private String pkg;
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;

	public QuietTime() {
	}

	public QuietTime(String pkg, int startHour, int startMinute, int endHour, int endMinute) {
		this.pkg = pkg;
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;
	}

	public final String getPkg() {
		return pkg;
	}

	public final void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public final int getStartHour() {
		return startHour;
	}

	public final void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public final int getStartMinute() {
		return startMinute;
	}

	public final void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public final int getEndHour() {
		return endHour;
	}

	public final void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public final int getEndMinute() {
		return endMinute;
	}

	public final void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}
}
