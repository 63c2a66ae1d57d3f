/* Stand-in for libmxddz: the native methods of AndroidApi, recorded by NativeGame. */
package com.pelranor.host;

import com.pelranor.common.AndroidApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidApi.class)
public class ShadowAndroidApi {

	@Implementation
	protected static void nativeCallbackYiDongVacResult(int iResultCode, String strMessage) {
		NativeGame.call("nativeCallbackYiDongVacResult", iResultCode, strMessage);
	}

	@Implementation
	protected static boolean nativeCallBackHttpsRes(int iMsgType, int iResultCode, String strResult) {
		NativeGame.call("nativeCallBackHttpsRes", iMsgType, iResultCode, strResult);
		return true;
	}

	@Implementation
	protected static void nativeCallBackKeyboardChanged(int iKeyboardHeight, int iVisible) {
		NativeGame.call("nativeCallBackKeyboardChanged", iKeyboardHeight, iVisible);
	}

	@Implementation
	protected static void nativeSendShareLogByPlatformType(int iPlatformType, int iStatusType) {
		NativeGame.call("nativeSendShareLogByPlatformType", iPlatformType, iStatusType);
	}

	@Implementation
	protected static void nativeSendUserData(String strUserInfo) {
		NativeGame.call("nativeSendUserData", strUserInfo);
	}

	@Implementation
	protected static void nativeCallBackWebViewReturnParam(String strParam) {
		NativeGame.call("nativeCallBackWebViewReturnParam", strParam);
	}

	@Implementation
	protected static void nativeCallBackIntentMsg(String strAction, String strExtra1, String strExtra2) {
		NativeGame.call("nativeCallBackIntentMsg", strAction, strExtra1, strExtra2);
	}

	@Implementation
	protected static void nativeWebViewClose() {
		NativeGame.call("nativeWebViewClose");
	}
}
