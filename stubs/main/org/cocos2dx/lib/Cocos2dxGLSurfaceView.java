/*
 * Stand-in for the Cocos2d-x engine's GL view: a GLSurfaceView with no renderer (no GL thread is started).
 * SetInputString keeps the text the game's IME box would receive.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private String mInputString = "";

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void SetInputString(String text) {
		mInputString = text;
	}

	public String getInputString() {
		return mInputString;
	}
}
