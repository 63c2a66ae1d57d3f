package com.cocos.push.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 推送线程：所有连接、收发与定时任务都在这里由 CCExecute.handle 执行
 */
public final class MainHandler extends Handler {

	private static MainHandler instance = null;

	private MainHandler(Looper looper) {
		super(looper);
	}

	public static synchronized Handler getInstance() {
		if (instance == null) {
			HandlerThread thread = new HandlerThread("CCPushThread");
			thread.start();
			instance = new MainHandler(thread.getLooper());
		}
		return instance;
	}

	public static synchronized void quit() {
		if (instance != null) {
			instance.getLooper().quit();
			instance = null;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		CCExecute.handle(msg);
	}
}
