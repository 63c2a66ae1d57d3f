/*
 * Reads typed config values by group and key, with a caller-given default, and can refresh them.
 */
package com.valnetec.push.analyse.api;

public interface ConfigProvider {
	void refresh();

	String getString(String group,
			String key, String defaultValue);

	int getInt(String group, String key,
			int defaultValue);

	boolean getBoolean(String group,
			String key, boolean defaultValue);
}
