/*
 * Acts on each dispatched message by its code. Code 0 picks a server and opens the connection, 2
 * and 3 record connection success or failure, and 4, 5 and 7 handle received, heartbeat and client
 * packets. Code 8 sends the 1001 init packet, and 100 to 104 run timer tasks. The static flags are
 * read by CCConnection.sendMessage and cleared together by CCPushService.onSocketDisconnect.
 * serverList and retryRound carry the rotation through server addresses across connect attempts.
 */
package com.cocos.push.service;

import android.os.Message;
import android.text.TextUtils;

import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.cache2.Logger;
import com.cocos.push.service.cache2.NetworkMonitor;
import com.cocos.push.service.model.ServerAddress;
import com.cocos.push.service.net.ServerListFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议处理类
 */
public final class CCExecute {

	/**
	 * 是否注册到推送服务器
	 */
	public static volatile boolean registered = false;

	/**
	 * 是否初始化
	 */
	public static volatile boolean initialized = false;

	/**
	 * 是否连接到推送服务器
	 */
	public static volatile boolean connected = false;

	/**
	 * 待尝试连接的服务器地址列表
	 */
	public static volatile List<ServerAddress> serverList = null;

	/** 地址列表已全部尝试过的轮数 */
	public static volatile int retryRound = 0;

	/**
	 * 主要消息执行方法
	 *
	 * @param msg
	 */
	public static void handle(Message msg) {
		Logger.debug("CCExecute.handle() message.what=" + msg.what);

		switch (msg.what) {

		// 通过socket连接
		case 0: {
			Logger.debug("execute on init");

			if (NetworkMonitor.getInstance().getNetworkType() == "none") {
				break;
			}

			// A stored host:port test entry overrides the list and leaves serverList and
			// retryRound untouched. It is split at the first colon, so "example.host:8091" gives
			// host example.host and port 8091.
			String serverInfo = CacheManager.readServerListTest(CCPushService.appContext);
			if (!TextUtils.isEmpty(serverInfo) && serverInfo.contains(":")) {
				int i = serverInfo.indexOf(":");
				String serverHost = serverInfo.substring(0, i);
				int serverPort = Integer.parseInt(serverInfo.substring(i + 1));

				CCConnection.connect(serverHost, serverPort);
				break;
			}

			// On the first round an empty list is refilled from the cache, then from a fresh
			// fetch, and last from the built-in default address.
			if (retryRound == 0) {
				// 第一次尝试连接，首先获取本地地址
				if (serverList == null || serverList.size() == 0) {
					serverList = CacheManager.readServerList(CCPushService.appContext);
					if (serverList == null || serverList.size() <= 0) {
						// 缓存为空，则重新获取地址列表
						ServerListFetcher.getInstance(CCPushService.appContext)
								.fetchServerList();
						// 读取更新后的ServerList
						serverList = CacheManager.readServerList(CCPushService.appContext);

						// 获取失败则使用默认地址
						if (serverList == null || serverList.size() == 0) {
							serverList = new ArrayList<ServerAddress>();
							serverList.add(new ServerAddress(
									"203.0.113.10", 8091));
						}
					}
				}
			} else {
				// 连接失败
				if (serverList == null || serverList.size() == 0) {
					// In later rounds the server fetch runs only in round 1; from round 2 on, the
					// list is just reread from the cache, with the default address as last resort.
					if (retryRound == 1) {
						// 1级重连检测地址列表请求服务器
						ServerListFetcher.getInstance(CCPushService.appContext)
								.fetchServerList();
					}
					// 读取更新后的ServerList
					serverList = CacheManager.readServerList(CCPushService.appContext);
					if (serverList == null || serverList.size() <= 0) {
						serverList = new ArrayList<ServerAddress>();
						serverList.add(new ServerAddress("203.0.113.10",
								8091));
						// 如果serverAddress为null，则新建默认data连接尝试
					}
				}
			}

			// Each attempt consumes the head of the list, and emptying it bumps retryRound.
			// Example: three cached addresses are tried on three calls; the third call empties the
			// list and sets retryRound to 1, so the next call refetches.
			if (serverList != null && serverList.size() > 0) {
				ServerAddress server = (ServerAddress) serverList.get(0);
				serverList.remove(0);
				// 服务器地址用完了，重试次数加1
				if (serverList.size() == 0) {
					retryRound++;
				}

				CCConnection.connect(server.getHost(), server.getPort());
			}
			break;
		}

		// 长连接连接成功
		case 2: {
			Logger.debug("execute connect succ");
			// sendMessage refuses every packet, the init packet of case 8 included, until this
			// flag is true.
			connected = true;
			CommMethod.stopOldPushService(CCPushService.appContext);

			// 上报连接状态
			CommMethod.checkConnection();
			break;
		}

		// 长连接接连接失败，关闭连接
		case 3: {
			Logger.debug("execute connect failed");
			// Dropping the transport thread makes a later connect build a new one.
			CCConnection.stopTrans();
			// 上报错误
			CommMethod.reportStatus(1);
			break;
		}

		// 收到服务器消息
		case 4: {
			Logger.debug("execute receive message");
			final PushMessage pack = (PushMessage) msg.obj;
			CommMethod.handlePackage(pack);
			break;
		}

		// 收到服务器心跳包
		case 5: {
			Logger.debug("execute heartbeat");
			CommMethod.handlePackage((PushMessage) msg.obj);
			break;
		}

		// 收到客户端消息
		case 7: {
			Logger.debug("execute client message");
			PushMessage sendPack = (PushMessage) msg.obj;
			CCConnection.sendMessage(sendPack);
			break;
		}

		// 发送初始消息
		case 8:
			Logger.debug("execute send init msg");

			if (NetworkMonitor.getInstance().getNetworkType() != "none") {
				// The 1001 packet carries this device's info and, in sendMessage, needs only
				// connected, not initialized.
				PushMessage initPackage = new PushMessage(1001,CommMethod.generateRequest(1001, CommMethod.buildDeviceInfo(CCPushService.appContext)));
				if (!CCConnection.sendMessage(initPackage)) {
					Logger.debug("init failed");
					CommMethod.reportStatus(4);
				}
			}
			break;

		case 100:
		case 101:
		case 102:
		case 103:
		case 104: {
			TimerManager tm = TimerManager.getInstance(CCPushService.appContext);
			// Codes 100 to 104 map to timer task indexes 0 to 4; for example, 102 runs task 2.
			tm.runTask(msg.what - 100);
			break;
		}
		}
	}
}
