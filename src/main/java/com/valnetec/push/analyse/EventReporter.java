/*
 * Validates analytics events and hands them to CommMethod.runOnWorker as TrackTask objects, with
 * the id prefixed by "cc_". trackEvent does no checking. trackEventWithParams runs isValidParams
 * first and drops the event, logging why, if any rule fails. The id and each map key share one
 * pattern check. Each value must be one of five boxed types, and its text form must take 1..128
 * bytes in UTF-8.
 */
package com.valnetec.push.analyse;

import com.cocos.push.service.CommMethod;
import com.valnetec.push.analyse.api.EventSink;

import java.util.Iterator;
import java.util.Map;

public final class EventReporter implements EventSink {
	@Override
	public final void trackEvent(final String eventId, boolean eventType) {
		// No validation on this path; the id is only prefixed, e.g. "login" is sent as "cc_login".
		CommMethod.runOnWorker(new TrackTask("cc_" + eventId, eventType));
	}

	@Override
	public final void trackEventWithParams(final String eventId,
			final String label, final Map<String, Object> params, boolean eventType) {
		// Validation sees the unprefixed id, so a 32-character id passes and is sent as 35
		// characters.
		if (isValidParams(eventId, params)) {
			CommMethod.runOnWorker(new TrackTask("cc_" + eventId, label, params,
					eventType));
		}
	}

	// Also used for map keys: 1..32 characters of letters, digits and underscore
	private static boolean isValidEventId(String name) {
		int i = name.length();
		if ((i > 32) || (i <= 0) || (!name.matches("^[a-zA-Z0-9_]+$")))
			return false;
		return true;
	}

	private boolean isValidParams(String eventId, Map<String, Object> params) {
		if (!isValidEventId(eventId)) {
			CCLog.e("Error，The eventId can only supports letters, numbers and underline and no larger than 32 bytes ");
			return false;
		}

		int size = params.size();
		// Checked before any entry is examined, so a 21-entry map is rejected even if every entry
		// is valid.
		if (size > 20) {
			CCLog.e("Error, The Map size no more than 20");
			return false;
		}
		Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			// Any other type, such as Boolean or Short, fails here.
			if ((!(value instanceof Integer))
					&& (!(value instanceof String))
					&& (!(value instanceof Double))
					&& (!(value instanceof Float))
					&& (!(value instanceof Long))) {
				CCLog.e("Error,The Map value only supports String，Integer，Double，Float,Long type");
				return false;
			}
			String valueText = value.toString();
			if (!isValidEventId(key)) {
				CCLog.e("Error，The Map key can only supports letters, numbers and underline and no larger than 32 bytes ");
				return false;
			}

			int i = 0;
			try {
				// This counts bytes, not characters: 50 characters that each take 3 bytes come to
				// 150 and fail.
				i = valueText.getBytes("UTF-8").length;
			} catch (Exception e) {
				CCLog.e("value length exception " + e.getMessage());
			}

			// An empty value gives 0 and is rejected; if encoding threw, i stays 0 and the value
			// is rejected too.
			if ((i > 128) || (i <= 0)) {
				CCLog.e("Error, The Map key no more than 128 bytes");
				return false;
			}
		}

		return true;
	}
}
