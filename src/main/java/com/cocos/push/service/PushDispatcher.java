package com.cocos.push.service;

/**
 * 把请求发送到推送线程，可在任意线程调用
 */
public final class PushDispatcher {

	public static void dispatch(PushRequest request) {
		MainHandler.getInstance().obtainMessage(request.what, request.arg1, request.arg2, request.obj).sendToTarget();
	}
}
