/*
 * A GLSurfaceView that init configures for OpenGL ES 2 with a translucent surface, the given
 * channel, depth and stencil bit sizes, and a context kept across pause. The config calls come
 * before setRenderer, which starts the render thread.
 */
package com.selrorio.slp3;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class SleipnerGLView extends GLSurfaceView {
	private static String TAG = "SelrorioGLView";

	public SleipnerGLView(Context context ) {
		super(context);
	}

    void init(int r,
            int g,
            int b,
            int a,
            int depth,
            int stencil,
            Renderer renderer)
    {
		Log.w(TAG, "init");
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setPreserveEGLContextOnPause(true);
		setEGLContextClientVersion(2);
		setEGLConfigChooser(r, g, b, a, depth, stencil);
		setRenderer(renderer);
    }
}
