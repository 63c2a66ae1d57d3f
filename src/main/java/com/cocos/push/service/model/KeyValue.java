/*
 * Holds three independent strings (key, value and label) in a mutable bean with no constructor or
 * checks, so each field stays null until its setter is called.
 */
package com.cocos.push.service.model;

/**
 * 键值对，包含Label
 */
public final class KeyValue {
	
	/**
	 * 关键字
	 */
	private String key;
	
	/**
	 * 数据
	 */
	private String value;
	
	/**
	 * 标签
	 */
	private String label;

	
	public final String getKey() {
		return key;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

}
