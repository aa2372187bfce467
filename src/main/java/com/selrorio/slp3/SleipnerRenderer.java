/*
 * A GLSurfaceView renderer that drives the native engine. Each frame calls onStep. The first
 * surface size goes to onInitView, and later sizes go to onResizeView unless their shape is one
 * the activity says it does not support.
 */
package com.selrorio.slp3;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SleipnerRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = "SleipnerRenderer";

	/**
	 * Set on the first onSurfaceChanged and never cleared here, so a recreated surface is reported
	 * as a resize rather than a new init.
	 */
	boolean m_SurfaceInitialized = false;

	@Override
	public void onDrawFrame(GL10 gl) {
		SleipnerJni.onStep();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// For example, with landscape unsupported, a later 1920x1080 surface is dropped. A square
		// surface passes both checks because neither comparison is strict in its favour.
		if(!m_SurfaceInitialized){
			Log.w(TAG, "onInitView");
			SleipnerJni.onInitView(width, height);
			m_SurfaceInitialized = true;
		}
		else {
			//ignore a landscape-shaped surface if the activity doesn't support landscape
			if(width > height && !SleipnerActivity.m_Instance.getSupportsLandscape())
				return;
			//ignore a portrait-shaped surface if the activity doesn't support portrait
			if(height > width && !SleipnerActivity.m_Instance.getSupportsPortrait())
				return;
			Log.w(TAG, "onResizeView");
			SleipnerJni.onResizeView(width, height);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.w(TAG, "onSurfaceCreated: " + m_SurfaceInitialized);
	}
}
