package com.cocos.push.service.model;

/**
 * 2002 设备信息上报应答
 */
public final class DeviceDetailResponse {
}
