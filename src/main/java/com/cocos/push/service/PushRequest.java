package com.cocos.push.service;

/**
 * 交给推送线程(MainHandler)执行的请求，由 CCExecute.handle 处理
 */
public final class PushRequest {

	final int what;
	final int arg1;
	final int arg2;
	final Object obj;

	public PushRequest(int what) {
		this(what, 0, 0, null);
	}

	public PushRequest(int what, int arg1, int arg2, Object obj) {
		this.what = what;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.obj = obj;
	}
}
