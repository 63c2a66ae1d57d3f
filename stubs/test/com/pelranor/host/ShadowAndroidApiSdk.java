/* Stand-in for libmxddz: the native methods of AndroidApiSdk, recorded by NativeGame. */
package com.pelranor.host;

import com.pelranor.common.AndroidApiSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidApiSdk.class)
public class ShadowAndroidApiSdk {

	@Implementation
	protected static String nativeCallbackChargeOK(String orderId) {
		return NativeGame.call("nativeCallbackChargeOK", orderId);
	}

	@Implementation
	protected static void nativeCallBackSdkLogin(int iResult, String name, String password, String token, int infullType) {
		NativeGame.call("nativeCallBackSdkLogin", iResult, name, password, token, infullType);
	}

	@Implementation
	protected static void nativeCallBackSdkPay(int iResult, String strExtra, int infullType) {
		NativeGame.call("nativeCallBackSdkPay", iResult, strExtra, infullType);
	}

	@Implementation
	protected static String nativeCallBackGetOrderId(int payPrice, int iInfull, int iFlag, String payCodeInfo, String strWxAppId) {
		return NativeGame.call("nativeCallBackGetOrderId", payPrice, iInfull, iFlag, payCodeInfo, strWxAppId);
	}

	@Implementation
	protected static String nativeCallBackGetOrderCenterId(int payPrice, int iInfull, String strUserName, String strWxAppId,
			String mac, String imsi, int iSupportTypeFlag, int iLoginType, int iCharegePoint) {
		return NativeGame.call("nativeCallBackGetOrderCenterId", payPrice, iInfull, strUserName, strWxAppId, mac, imsi,
				iSupportTypeFlag, iLoginType, iCharegePoint);
	}
}
