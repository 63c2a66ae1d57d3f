/*
 * Stand-in for the Cocos2d-x engine's GL view: a GLSurfaceView with no renderer (no GL thread is started).
 * SetInputString would hand the text to the engine's input box, which is not here.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void SetInputString(String text) {
	}
}
