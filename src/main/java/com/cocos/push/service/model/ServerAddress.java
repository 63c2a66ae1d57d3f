package com.cocos.push.service.model;

/**
 * 推送服务器地址
 */
public final class ServerAddress {

	private String host;
	private int port;

	public ServerAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public final String getHost() {
		return host;
	}

	public final int getPort() {
		return port;
	}
}
