/*
 * Receives analytics events by id with a boolean type flag, optionally with a label and parameter
 * map.
 */
package com.valnetec.push.analyse.api;

import java.util.Map;

public interface EventSink {
	void trackEvent(String eventId, boolean eventType);

	void trackEventWithParams(String eventId,
			String label, Map<String, Object> params,
			boolean eventType);
}
