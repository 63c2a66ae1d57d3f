package com.cocos.push.service.model;

/**
 * 1002 心跳应答：服务器下发的心跳策略
 */
public final class HeartbeatResponse extends HeartBeatStrategy {
}
