/*
 * Holds a request URL and supplies defaults for subclasses: method code 1 and no body entity.
 * getUrl is final, so subclasses always return the stored URL.
 */
package com.valnetec.push.android.http;

import java.util.Map;

import org.apache.http.HttpEntity;

public class UrlRequest extends HttpRequest {
	private String url = null;
	private Map<String, Object> params = null;

	public UrlRequest(String url) {
		this.url = url;
	}

	@Override
	public final String getUrl() {
		return url;
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	public HttpEntity getEntity() {
		return null;
	}
}
