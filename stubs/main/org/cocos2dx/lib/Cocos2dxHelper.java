/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: only the writable path (the files folder, no trailing slash).
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {

	private static String sWritablePath = null;

	static void init(Context context) {
		sWritablePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
	}

	public static String getCocos2dxWritablePath() {
		return sWritablePath;
	}
}
