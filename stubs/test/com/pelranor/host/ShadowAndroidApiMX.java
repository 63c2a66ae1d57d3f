/* Stand-in for libmxddz: the native method of AndroidApiMX, recorded by NativeGame. */
package com.pelranor.host;

import com.pelranor.common.AndroidApiMX;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidApiMX.class)
public class ShadowAndroidApiMX {

	@Implementation
	protected static void nativeCallBackCocosCode(int resultType, int resultCode) {
		NativeGame.call("nativeCallBackCocosCode", resultType, resultCode);
	}
}
