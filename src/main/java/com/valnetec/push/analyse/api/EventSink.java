package com.valnetec.push.analyse.api;

import java.util.Map;

public abstract interface EventSink {
	public abstract void trackEvent(String eventId, boolean eventType);

	public abstract void trackEventWithParams(String eventId,
			String label, Map<String, Object> params,
			boolean eventType);
}
