package com.valnetec.push.analyse;

import java.util.Map;

/**
 * 在工作线程中把一条事件交给事件通道
 */
final class TrackTask implements Runnable {

	private final String eventId;
	private final String label;
	private final Map<String, Object> params;
	private final boolean eventType;

	TrackTask(String eventId, boolean eventType) {
		this(eventId, null, null, eventType);
	}

	TrackTask(String eventId, String label, Map<String, Object> params, boolean eventType) {
		this.eventId = eventId;
		this.label = label;
		this.params = params;
		this.eventType = eventType;
	}

	@Override
	public void run() {
		if (params == null) {
			CocoAnalyse.getEventSink().trackEvent(eventId, eventType);
		} else {
			CocoAnalyse.getEventSink().trackEventWithParams(eventId, label, params, eventType);
		}
	}
}
