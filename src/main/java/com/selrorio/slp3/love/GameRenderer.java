/*
 * Renderer that GameActivity hands to its base class. Each GL callback only forwards to
 * SleipnerRenderer, so frame and surface handling lives there.
 */
package com.selrorio.slp3.love;

import com.selrorio.slp3.SleipnerRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer extends SleipnerRenderer
{
	@Override
	public void onDrawFrame(GL10 gl)
	{
		super.onDrawFrame(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		super.onSurfaceChanged(gl, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		super.onSurfaceCreated(gl, config);
	}
}
