/*
 * GL surface view that adds nothing to SleipnerGLView beyond its constructor.
 */
package com.selrorio.slp3.love;

import android.content.Context;

import com.selrorio.slp3.SleipnerGLView;

public class GameGLView extends SleipnerGLView
{
	private static String TAG = "TestbedGLView";
	
	public GameGLView(Context context)
	{
		super(context);
	}
}
