package com.valnetec;

/**
 * 兑换码结果回调
 */
public interface CCRedeemListener {
	void redeemSuccess(int returnId);

	void redeemFailed(int errorCode, String msg);
}
