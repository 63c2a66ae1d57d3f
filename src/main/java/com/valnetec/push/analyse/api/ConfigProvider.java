package com.valnetec.push.analyse.api;

public abstract interface ConfigProvider {
	public abstract void refresh();

	public abstract String getString(String group,
			String key, String defaultValue);

	public abstract int getInt(String group, String key,
			int defaultValue);

	public abstract boolean getBoolean(String group,
			String key, boolean defaultValue);
}
