/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not part of this repository).
 * It keeps only what the game's Java side calls: the GL view made by onCreateView() and set as content,
 * Cocos2dxHelper's writable path, and a keyboard-height listener fed from a layout listener.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

public class Cocos2dxActivity extends Activity {

	public interface OnkeyboardHeightListen {
		void onKeyboardHeightChanged(int iKeyboardHeight, int iVisible);
	}

	private Cocos2dxGLSurfaceView mGLSurfaceView;
	private OnkeyboardHeightListen mKeyboardListener;
	private int mKeyboardHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		mGLSurfaceView = onCreateView();
		setContentView(mGLSurfaceView);
		final View root = getWindow().getDecorView();
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				int height = Math.max(0, root.getRootView().getHeight() - r.bottom);
				if (height != mKeyboardHeight && mKeyboardListener != null) {
					mKeyboardHeight = height;
					mKeyboardListener.onKeyboardHeightChanged(height, height > 0 ? 1 : 0);
				}
			}
		});
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public Cocos2dxGLSurfaceView GetGLSurfaceView() {
		return mGLSurfaceView;
	}

	public void setOnKeyboardShowListener(OnkeyboardHeightListen listener) {
		mKeyboardListener = listener;
	}
}
