/*
 * Request that carries a fixed byte array as its body, reporting method code 2, where the base
 * UrlRequest reports 1 and no body.
 */
package com.valnetec.push.android.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public final class ByteArrayRequest extends UrlRequest {
	private byte[] body = null;

	public ByteArrayRequest(final String url, final byte[] data) {
		super(url);
		this.body = data;
	}

	@Override
	public final int getMethod() {
		return 2;
	}

	@Override
	public final HttpEntity getEntity() {
		HttpEntity entity = null;
		// A null array yields no entity rather than an empty one.
		if (body != null) {
			try {
				entity = new ByteArrayEntity(body);
			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			}
		}
		return entity;
	}
}
