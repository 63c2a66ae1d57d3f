package com.cocos.push.service.cache2;

import android.content.Context;
import android.os.Handler;

import com.cocos.push.service.CCConnection;
import com.cocos.push.service.CCExecute;
import com.cocos.push.service.MainHandler;
import com.cocos.push.service.model.HeartBeatStrategy;

/**
 * 连接超时检测：服务器每次应答后重新计时。下一次心跳(interval 秒)之后，
 * 服务器在 timeout × retrys 秒内仍无应答，则认为连接已断开并重连。
 */
public final class ConnectionTimer {

	private static Context appContext = null;

	private static final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (CCExecute.connected) {
				Logger.info("push server silent, reconnect");
				CCConnection.onReconnect();
			}
		}
	};

	private static final Runnable armTask = new Runnable() {
		@Override
		public void run() {
			Handler handler = MainHandler.getInstance();
			handler.removeCallbacks(timeoutTask);
			HeartBeatStrategy strategy = CacheManager.readHeartBeatStrategy(appContext);
			if (strategy.getInterval() > 0) {
				long delay = strategy.getInterval() + (long) strategy.getTimeout() * strategy.getRetrys();
				handler.postDelayed(timeoutTask, delay * 1000);
			}
		}
	};

	/**
	 * 收到服务器应答时调用。在推送线程上重新计时，此时本次应答带来的心跳策略已保存。
	 */
	public static void resetTimeout(Context context) {
		appContext = context;
		MainHandler.getInstance().post(armTask);
	}
}
